/*
 * Implements the launcher recommendation refresh by suspending until the launcher recommendations
 * manager finishes its own refresh.
 */
package com.bririro.app.playback

import com.bririro.app.tv.LauncherRecommendationsManager

internal class LauncherRecommendationsManagerOperations(
    private val launcherRecommendationsManager: LauncherRecommendationsManager
) : LauncherRecommendationsOperations {
    override suspend fun refreshRecommendations() {
        launcherRecommendationsManager.refreshRecommendations()
    }
}
