package com.bririro.feature.live.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.bririro.feature.live.api.LiveArchivePlaybackRequest
import com.bririro.feature.live.api.LiveChannelPlaybackRequest

object LiveRoutePatterns {
    const val LIVE_TV: String = "live_tv?categoryId={categoryId}"
    const val EPG: String = "epg"
}

/**
 * Add any new route here as well as in LiveRoutePatterns.
 */
fun liveGraphRoutes(): List<String> = listOf("live_tv", LiveRoutePatterns.EPG)

/**
 * Registers the live TV home and the guide. The category id is optional: "live_tv" opens the
 * screen's own choice, "live_tv?categoryId=5" that category.
 */
fun NavGraphBuilder.registerLiveGraph(
    liveHomeScreen: @Composable (Long?, (LiveChannelPlaybackRequest) -> Unit, (String) -> Unit) -> Unit,
    liveEpgScreen: @Composable (Long?, Long?, Boolean, (LiveChannelPlaybackRequest) -> Unit, (LiveArchivePlaybackRequest) -> Unit, (String) -> Unit) -> Unit,
    onChannelPlaybackRequested: (LiveChannelPlaybackRequest) -> Unit,
    onArchivePlaybackRequested: (LiveArchivePlaybackRequest) -> Unit,
    onNavigate: (String) -> Unit
) {
    composable(
        LiveRoutePatterns.LIVE_TV,
        arguments = listOf(navArgument("categoryId") { type = NavType.StringType; nullable = true })
    ) { entry ->
        liveHomeScreen(entry.arguments?.getString("categoryId")?.toLongOrNull(), onChannelPlaybackRequested, onNavigate)
    }

    composable(LiveRoutePatterns.EPG) {
        liveEpgScreen(null, null, false, onChannelPlaybackRequested, onArchivePlaybackRequested, onNavigate)
    }
}
