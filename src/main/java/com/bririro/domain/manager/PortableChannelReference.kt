package com.bririro.domain.manager

/**
 * Identifies a channel across devices by stream id, name and stream URL.
 */
data class PortableChannelReference(
    val provider: BackupProviderReference,
    val streamId: Long,
    val name: String,
    val streamUrl: String
)
