/*
 * Millisecond durations for player controls, live overlay, notices and diagnostics.
 */
package com.bririro.feature.playback.player

internal data class PlayerUiTimeouts(
    val controlsMs: Long,
    val liveOverlayMs: Long,
    val noticeMs: Long,
    val diagnosticsMs: Long
)
