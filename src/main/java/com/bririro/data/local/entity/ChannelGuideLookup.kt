package com.bririro.data.local.entity

/**
 * Query result row: what the guide needs to key a channel's programmes (its stream id, or its EPG
 * id when the stream id is not positive).
 */
data class ChannelGuideLookup(
    val id: Long,
    val streamId: Long,
    val epgChannelId: String?
)
