/*
 * Result of LiveHlsBufferPromotionDecider: the buffer policy to switch to and the quality reason
 * behind it.
 */
package com.bririro.player.playback

internal data class LiveHlsBufferPromotionDecision(
    val policy: PlaybackBufferPolicy,
    val qualityReason: String,
)
