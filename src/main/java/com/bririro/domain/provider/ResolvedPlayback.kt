package com.bririro.domain.provider

import com.bririro.domain.model.PlaybackTransportPolicy

/**
 * A playable URL with everything the player needs to open it. expirationTime is null when the URL
 * does not expire.
 */
data class ResolvedPlayback(
    val url: String,
    val expirationTime: Long? = null,
    val containerExtension: String? = null,
    val headers: Map<String, String> = emptyMap(),
    val userAgent: String? = null,
    val playbackTransportPolicy: PlaybackTransportPolicy = PlaybackTransportPolicy.DEFAULT,
    val allowInvalidSsl: Boolean = false,
    val proxyHost: String? = null,
    val proxyPort: Int? = null,
    val observations: List<PlaybackObservation> = emptyList()
)
