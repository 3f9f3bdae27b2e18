package com.bririro.domain.manager

/**
 * A manual channel-to-guide mapping as stored in a backup.
 */
data class ManualEpgMappingBackup(
    val channel: PortableChannelReference,
    val xmltvChannelId: String?,
    val epgSourceUrl: String?
)
