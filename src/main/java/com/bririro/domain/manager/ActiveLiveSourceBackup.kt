package com.bririro.domain.manager

/**
 * The active live source as stored in a backup.
 */
data class ActiveLiveSourceBackup(
    val provider: BackupProviderReference? = null,
    val combinedProfileName: String? = null
)
