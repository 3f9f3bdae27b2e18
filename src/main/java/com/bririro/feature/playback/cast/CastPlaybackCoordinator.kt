package com.bririro.feature.playback.cast

import com.bririro.feature.playback.api.CastMediaRequest
import kotlinx.coroutines.flow.StateFlow

/**
 * Plays media on the connected cast route for the catalog and the player.
 */
interface CastPlaybackCoordinator {
    val connectionState: StateFlow<CastConnectionState>

    /** Sends request, its URL rewritten by the plugins, to the selected remote route. */
    suspend fun play(request: CastMediaRequest): CastPlaybackResult
}

/** How a cast went: started on the route, or no remote route is selected (or it is gone). */
enum class CastPlaybackResult {
    STARTED,
    NO_ROUTE
}
