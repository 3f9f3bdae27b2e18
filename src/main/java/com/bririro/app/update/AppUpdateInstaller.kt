/*
 * Keeps one update package in app storage. download streams the package to a .part file while
 * hashing it, checks the digest, renames the file into place and only then records the version.
 * downloadedVersionName reports that version only while the file exists. installDownloaded writes
 * the file into a PackageInstaller session and commits it with a broadcast specific to that
 * session. The broadcast's receiver starts the system confirmation and emits the final result on
 * installOutcomes.
 */
package com.bririro.app.update

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.os.Build
import androidx.core.content.ContextCompat
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.feature.settings.api.SettingsAppRelease
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads an update package and hands it to the system installer.
 */
@Singleton
class AppUpdateInstaller @Inject constructor(
    @ApplicationContext private val context: Context,
    private val httpClient: OkHttpClient,
    private val preferencesRepository: PreferencesRepository
) {
    /**
     * The path is rebuilt on each access under filesDir/updates.
     */
    private val packageFile: File get() = File(context.filesDir, "updates/$PACKAGE_FILE_NAME")
    /**
     * extraBufferCapacity 1 lets the receiver's tryEmit succeed without suspending; there is no
     * replay, so a collector sees only results emitted after it subscribes.
     */
    private val installResults = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)

    /** The installer's final answer to each committed session: true when the update was installed. */
    val installOutcomes: SharedFlow<Boolean> = installResults.asSharedFlow()

    /**
     * Downloads the release's package; a digest the feed gives must match. The version is
     * remembered once the file is complete.
     */
    suspend fun download(release: SettingsAppRelease) = withContext(Dispatchers.IO) {
        val url = release.downloadUrl ?: throw IOException("The release has no package")
        // The stored version is cleared first, so a download that fails midway leaves
        // downloadedVersionName null.
        preferencesRepository.setAppUpdateDownloadVersionName(null)
        val target = packageFile.also { it.parentFile?.mkdirs() }
        // Bytes go to the .part file; the target is replaced only after the digest check passes.
        val partial = File(target.parentFile, "$PACKAGE_FILE_NAME.part")
        val digest = MessageDigest.getInstance("SHA-256")
        // execute() blocks, which is why the function runs on the IO dispatcher.
        httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Download answered HTTP ${response.code}")
            val body = response.body ?: throw IOException("Empty download")
            partial.outputStream().use { output ->
                body.byteStream().use { input ->
                    val buffer = ByteArray(64 * 1024)
                    // Each 64 KiB chunk is hashed and written in the same pass, so the body is
                    // read only once.
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        digest.update(buffer, 0, read)
                        output.write(buffer, 0, read)
                    }
                }
            }
        }
        // Each digest byte becomes two lowercase hex digits; the 32 bytes of SHA-256 give 64
        // characters.
        val sha256 = digest.digest().joinToString("") { "%02x".format(it) }
        // The comparison ignores case; when the release gives no digest, the check is skipped.
        if (release.downloadSha256 != null && !release.downloadSha256.equals(sha256, ignoreCase = true)) {
            partial.delete()
            throw IOException("The downloaded package does not match its checksum")
        }
        // The version is stored only after the rename succeeds, which ties it to a complete file.
        if (!partial.renameTo(target)) throw IOException("Cannot keep the downloaded package")
        preferencesRepository.setAppUpdateDownloadVersionName(release.versionName)
    }

    /** The downloaded package's SHA-256, in hex; null when none is downloaded. */
    suspend fun downloadedSha256(): String? = withContext(Dispatchers.IO) {
        // Returns null when no package file exists; otherwise the file is hashed in chunks, the
        // same way as during download.
        packageFile.takeIf { it.isFile }?.inputStream()?.use { input ->
            val digest = MessageDigest.getInstance("SHA-256")
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
            digest.digest().joinToString("") { "%02x".format(it) }
        }
    }

    /**
     * Both conditions must hold: a stored version and a package file on disk.
     */
    suspend fun downloadedVersionName(): String? =
        preferencesRepository.appUpdateDownloadVersionName.first()?.takeIf { packageFile.isFile }

    /**
     * Writes the downloaded package into an installer session and commits it; the system asks the
     * user to confirm.
     */
    suspend fun installDownloaded(): Boolean = withContext(Dispatchers.IO) {
        // Returns false instead of throwing when nothing has been downloaded.
        val file = packageFile.takeIf { it.isFile && downloadedVersionName() != null } ?: return@withContext false
        val installer = context.packageManager.packageInstaller
        val sessionId = installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
        installer.openSession(sessionId).use { session ->
            try {
                // The whole file is copied into the session and fsync'd before the commit.
                session.openWrite(PACKAGE_FILE_NAME, 0, file.length()).use { output ->
                    file.inputStream().use { it.copyTo(output) }
                    session.fsync(output)
                }
            } catch (e: Exception) {
                // A write failure abandons the session, so it does not stay open, then rethrows
                // the error.
                runCatching { session.abandon() }
                throw e
            }
            // The action name contains the session id, so each receiver sees only its own
            // session's status; setPackage keeps the broadcast inside the app.
            val action = "$ACTION_INSTALL_STATUS.$sessionId"
            ContextCompat.registerReceiver(context, ConfirmationReceiver(), IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED)
            // From Android 12 the PendingIntent must be mutable, because the installer adds status
            // extras to it.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
            val status = PendingIntent.getBroadcast(context, sessionId, Intent(action).setPackage(context.packageName), flags)
            session.commit(status.intentSender)
        }
        true
    }

    /** Starts the system's confirmation when the installer asks for it; a final status ends it and is reported. */
    private inner class ConfirmationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast with no status extra is treated as a failure.
            val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
            // For a pending user action, the intent the installer supplies is started; NEW_TASK is
            // needed because it is started from a receiver's context.
            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)?.let(context::startActivity)
            } else {
                // On a final status the receiver unregisters itself; runCatching ignores a
                // receiver that is already gone.
                runCatching { context.applicationContext.unregisterReceiver(this) }
                // Only STATUS_SUCCESS emits true; every other final status emits false.
                installResults.tryEmit(status == PackageInstaller.STATUS_SUCCESS)
            }
        }
    }

    private companion object {
        const val PACKAGE_FILE_NAME = "update.apk"
        const val ACTION_INSTALL_STATUS = "com.bririro.app.update.INSTALL_STATUS"
    }
}
