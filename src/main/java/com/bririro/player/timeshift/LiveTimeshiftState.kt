package com.bririro.player.timeshift

/**
 * The live buffer of the channel being watched. behindLiveMs is how far playback is from the live
 * edge; bufferedMs how much of the window is held.
 */
data class LiveTimeshiftState(
    val active: Boolean = false,
    val paused: Boolean = false,
    val channelKey: String? = null,
    val behindLiveMs: Long = 0L,
    val bufferedMs: Long = 0L,
    val depthMs: Long = 0L
) {
    val isLive: Boolean get() = behindLiveMs <= 0L
}
