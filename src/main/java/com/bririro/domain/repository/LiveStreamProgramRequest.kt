package com.bririro.domain.repository

/**
 * Guide lookup for one live stream; a null or blank epgChannelId falls back to streamId.
 */
data class LiveStreamProgramRequest(
    val streamId: Long,
    val epgChannelId: String?
)
