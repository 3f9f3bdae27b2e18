/*
 * Registers the live feature's navigation graph. It passes in the app's home and EPG composables
 * and wires the feature's playback and route requests to the app's navigation actions.
 */
package com.bririro.app.navigation.graph

import androidx.navigation.NavGraphBuilder
import com.bririro.app.live.toAppArchivePlayerNavigationRequest
import com.bririro.app.live.toAppPlayerNavigationRequest
import com.bririro.app.navigation.AppRouteCodec
import com.bririro.core.navigation.AppDestination
import com.bririro.core.navigation.NavigationActions
import com.bririro.feature.live.navigation.registerLiveGraph as registerFeatureLiveGraph

internal fun NavGraphBuilder.registerLiveGraph(
    actions: NavigationActions,
    onTopLevelDestinationRequested: (AppDestination) -> Unit
) {
    // Archive requests that convert to null, and routes that AppRouteCodec cannot decode, are
    // dropped without opening a player or changing destination.
    registerFeatureLiveGraph(
        ComposableSingletonsLiveGraph.liveHomeScreen,
        ComposableSingletonsLiveGraph.liveEpgScreen,
        { request -> actions.openPlayer(request.toAppPlayerNavigationRequest()) },
        { request ->
            request.toAppArchivePlayerNavigationRequest()?.let(actions::openPlayer)
        },
        { route ->
            AppRouteCodec.decode(route)?.let(onTopLevelDestinationRequested)
        }
    )
}
