package com.bririro.domain.manager

/**
 * An EPG source assigned to a provider, as stored in a backup.
 */
data class ProviderEpgAssignmentBackup(
    val provider: BackupProviderReference,
    val epgSourceUrl: String,
    val priority: Int
)
