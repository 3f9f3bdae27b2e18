package com.bririro.app.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.bririro.feature.settings.api.SettingsBackupFileCandidate
import com.bririro.feature.settings.api.SettingsPlatformHost
import com.bririro.feature.settings.api.SettingsRecordingPlaybackRequest
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject

/**
 * The settings screen's access to backup files on the device. The settings screen and its backup
 * actions give it its members.
 */
class AppSettingsBackupFileAdapter @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * The settings' platform host in the activity: files through this adapter, the share sheet
     * started from activity, recordings played through playRecording.
     */
    fun platformHost(activity: Context, playRecording: (SettingsRecordingPlaybackRequest) -> Unit): SettingsPlatformHost =
        object : SettingsPlatformHost {
            override fun listBackupFiles(directory: File): List<SettingsBackupFileCandidate> =
                directory.listFiles { file -> file.isFile && file.name.endsWith(".json") }.orEmpty()
                    .sortedByDescending { it.lastModified() }
                    .map { SettingsBackupFileCandidate(it.name, Uri.fromFile(it).toString(), it.length(), it.lastModified()) }

            override fun deleteBackupFile(candidate: SettingsBackupFileCandidate): Boolean =
                Uri.parse(candidate.uriString).path?.let { File(it).delete() } == true

            override fun shareFile(file: File, mimeType: String): Boolean = runCatching {
                val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                val send = Intent(Intent.ACTION_SEND)
                    .setType(mimeType)
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                activity.startActivity(Intent.createChooser(send, file.name))
            }.isSuccess

            override fun playRecording(request: SettingsRecordingPlaybackRequest) = playRecording(request)
        }
}
