package com.bririro.domain.provider

/**
 * Identifies the content behind a playback request; liveStreamId is null when the source URL
 * alone identifies it.
 */
data class ProviderContentReference(
    val providerId: Long,
    val liveStreamId: Long?
)
