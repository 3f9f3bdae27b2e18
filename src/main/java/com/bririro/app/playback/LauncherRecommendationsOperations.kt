/*
 * Abstracts the launcher recommendation refresh behind one suspending call.
 */
package com.bririro.app.playback

interface LauncherRecommendationsOperations {
    suspend fun refreshRecommendations()
}
