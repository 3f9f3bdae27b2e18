package com.bririro.feature.playback.api

/**
 * The launcher surfaces (Watch Next, recommendations) that follow playback history.
 */
interface PlaybackSurfaceRefreshPort {
    suspend fun onPlaybackHistoryChanged()
}
