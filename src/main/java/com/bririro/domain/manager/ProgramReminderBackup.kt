package com.bririro.domain.manager

/**
 * A program reminder as stored in a backup.
 */
data class ProgramReminderBackup(
    val provider: BackupProviderReference,
    val channelId: String,
    val channelName: String,
    val programTitle: String,
    val startTime: Long,
    val endTime: Long
)
