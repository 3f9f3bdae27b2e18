package com.bririro.feature.settings.api

import java.io.File

/**
 * What the settings screen asks of the app around it: the backup files kept in a folder on the
 * device, handing a file to another app, and playing a recording.
 */
interface SettingsPlatformHost {
    /** The backup files in directory, newest first; empty when it can't be read. */
    fun listBackupFiles(directory: File): List<SettingsBackupFileCandidate>

    fun deleteBackupFile(candidate: SettingsBackupFileCandidate): Boolean

    /** Offers file to other apps through the system's share sheet; false when it can't. */
    fun shareFile(file: File, mimeType: String): Boolean

    fun playRecording(request: SettingsRecordingPlaybackRequest)
}

/**
 * A backup file found on the device: its name, where to read it, its size and last change.
 */
data class SettingsBackupFileCandidate(
    val name: String,
    val uriString: String,
    val sizeBytes: Long,
    val modifiedAtMs: Long
)

/**
 * A recording to play: its file or stream, the title shown and the ids the player keeps it under.
 */
data class SettingsRecordingPlaybackRequest(
    val url: String,
    val title: String,
    val internalId: Long,
    val providerId: Long,
    val contentType: String
)
