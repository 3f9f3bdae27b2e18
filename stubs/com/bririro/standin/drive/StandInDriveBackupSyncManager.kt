/*
 * Every Drive call except sign-in and sign-out goes through signedIn. With no account set, it
 * answers NOT_SIGNED_IN without touching the folder. Otherwise it does the file work on the IO
 * dispatcher and turns any thrown error into an error result, whose message also becomes the
 * status' last error. Unlike a real Drive, nothing here crosses a network, so failures come only
 * from local file operations. Every listed backup is a single file, never a bundle.
 */
package com.bririro.standin.drive

import android.content.Context
import android.net.Uri
import com.bririro.domain.manager.DriveAccount
import com.bririro.domain.manager.DriveBackupArtifact
import com.bririro.domain.manager.DriveBackupSnapshot
import com.bririro.domain.manager.DriveBackupSyncManager
import com.bririro.domain.manager.DriveSyncError
import com.bririro.domain.manager.DriveSyncStatus
import com.bririro.domain.model.Result
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * Stands in for Google sign-in and the user's Google Drive, which can't be had here: signing in
 * always succeeds as one local account, and the Drive is a plain folder on this machine, named by
 * the system property `bririro.drive` (else `standin-drive` beside the app's files), so that a
 * fresh install can pull what an earlier one pushed. A backup is one file in the folder; its id
 * is its file name. The signed-in state and the push and pull times are kept in the app's
 * preferences, as the Drive client keeps its session.
 */
@Singleton
class StandInDriveBackupSyncManager @Inject constructor(
    @ApplicationContext private val context: Context
) : DriveBackupSyncManager {
    private val prefs = context.getSharedPreferences("standin_drive", Context.MODE_PRIVATE)
    private val folder: File
        get() = File(System.getProperty("bririro.drive") ?: File(context.filesDir.parentFile, "standin-drive").path)

    private val _account = MutableStateFlow(if (prefs.getBoolean(KEY_SIGNED_IN, false)) ACCOUNT else null)
    override val account: StateFlow<DriveAccount?> = _account.asStateFlow()

    private val _status = MutableStateFlow(
        DriveSyncStatus(
            lastPushAtMs = prefs.getLong(KEY_LAST_PUSH, 0L).takeIf { it > 0L },
            lastPullAtMs = prefs.getLong(KEY_LAST_PULL, 0L).takeIf { it > 0L }
        )
    )
    override val status: StateFlow<DriveSyncStatus> = _status.asStateFlow()

    override suspend fun signIn(): Result<DriveAccount> {
        prefs.edit().putBoolean(KEY_SIGNED_IN, true).apply()
        _account.value = ACCOUNT
        return Result.success(ACCOUNT)
    }

    override suspend fun signOut() {
        prefs.edit().putBoolean(KEY_SIGNED_IN, false).apply()
        _account.value = null
    }

    override suspend fun pushBackup(artifact: DriveBackupArtifact): Result<DriveBackupSnapshot> = signedIn {
        val source = File(requireNotNull(Uri.parse(artifact.localUriString).path))
        val target = File(folder.apply { mkdirs() }, "bririro-backup-${System.currentTimeMillis()}.json")
        source.copyTo(target)
        record { it.copy(lastPushAtMs = target.lastModified(), lastErrorMessage = null) }
        prefs.edit().putLong(KEY_LAST_PUSH, target.lastModified()).apply()
        target.toSnapshot()
    }

    override suspend fun listBackups(): Result<List<DriveBackupSnapshot>> = signedIn {
        folder.listFiles { file -> file.isFile && file.name.endsWith(".json") }.orEmpty()
            .sortedByDescending { it.lastModified() }
            .map { it.toSnapshot() }
    }

    override suspend fun pullBackup(backupId: String, target: File): Result<Unit> = signedIn {
        val source = File(folder, backupId)
        if (!source.isFile) throw NoSuchElementException(DriveSyncError.NO_REMOTE_BACKUP)
        target.parentFile?.mkdirs()
        source.copyTo(target, overwrite = true)
        val now = System.currentTimeMillis()
        prefs.edit().putLong(KEY_LAST_PULL, now).apply()
        record { it.copy(lastPullAtMs = now, lastErrorMessage = null) }
    }

    override suspend fun deleteBackup(backupId: String): Result<Unit> = signedIn {
        if (!File(folder, backupId).delete()) throw NoSuchElementException(DriveSyncError.NO_REMOTE_BACKUP)
    }

    private fun record(change: (DriveSyncStatus) -> DriveSyncStatus) {
        _status.value = change(_status.value)
    }

    private suspend fun <T> signedIn(block: () -> T): Result<T> {
        if (_account.value == null) return Result.error(DriveSyncError.NOT_SIGNED_IN)
        return withContext(Dispatchers.IO) {
            runCatching(block).fold(
                { Result.success(it) },
                { error ->
                    val message = error.message ?: DriveSyncError.NETWORK
                    record { it.copy(lastErrorMessage = message) }
                    Result.error(message, error)
                }
            )
        }
    }

    private fun File.toSnapshot() = DriveBackupSnapshot(
        id = name,
        fileName = name,
        modifiedAtMs = lastModified(),
        sizeBytes = length(),
        isBundle = false
    )

    private companion object {
        const val KEY_SIGNED_IN = "signed_in"
        const val KEY_LAST_PUSH = "last_push_at"
        const val KEY_LAST_PULL = "last_pull_at"
        val ACCOUNT = DriveAccount(email = "standin@drive.local", displayName = "Drive stand-in")
    }
}
