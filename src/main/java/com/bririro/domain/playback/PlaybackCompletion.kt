package com.bririro.domain.playback

/**
 * Share of the duration after which a title counts as watched to the end.
 */
const val PLAYBACK_COMPLETION_RATIO = 0.95

/**
 * True once the position reaches 95% of a known duration. An unknown (zero or negative) duration
 * never counts as complete.
 */
fun isPlaybackComplete(resumePositionMs: Long, totalDurationMs: Long): Boolean =
    totalDurationMs > 0L && resumePositionMs >= totalDurationMs * PLAYBACK_COMPLETION_RATIO
