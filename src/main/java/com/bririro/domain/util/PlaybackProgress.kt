package com.bririro.domain.util

/**
 * This position, in milliseconds, has reached the end of a title of durationMs; same rule as
 * com.bririro.domain.playback.isPlaybackComplete.
 */
fun Long.isPlaybackComplete(durationMs: Long): Boolean =
    com.bririro.domain.playback.isPlaybackComplete(this, durationMs)
