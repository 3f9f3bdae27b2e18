/*
 * Refreshes the TV launcher surfaces when playback history changes: the Watch Next row first, then
 * the recommendations, one after the other in the calling coroutine.
 */
package com.bririro.app.playback

import com.bririro.app.tv.LauncherRecommendationsManager
import com.bririro.app.tv.WatchNextManager
import com.bririro.feature.playback.api.PlaybackSurfaceRefreshPort
import javax.inject.Inject

class AppPlaybackSurfaceRefreshAdapter @Inject constructor(
    private val watchNextManager: WatchNextManager,
    private val launcherRecommendationsManager: LauncherRecommendationsManager
) : PlaybackSurfaceRefreshPort {
    override suspend fun onPlaybackHistoryChanged() {
        // If this call throws, the recommendations below are not refreshed.
        watchNextManager.refreshWatchNext()
        launcherRecommendationsManager.refreshRecommendations()
    }
}
