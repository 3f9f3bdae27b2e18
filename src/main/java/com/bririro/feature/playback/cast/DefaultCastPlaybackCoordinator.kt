/*
 * Casting runs in two steps: the plugins rewrite the URL first, then a copy of the request with
 * that URL goes to CastManager.load.
 */
package com.bririro.feature.playback.cast

import com.bririro.feature.playback.api.CastMediaRequest
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/**
 * The cast playback coordinator over the app's one CastManager.
 */
class DefaultCastPlaybackCoordinator @Inject constructor(
    private val castManager: CastManager
) : CastPlaybackCoordinator {
    override val connectionState: StateFlow<CastConnectionState> get() = castManager.connectionState

    override suspend fun play(request: CastMediaRequest): CastPlaybackResult {
        val url = castManager.resolveCastUrl(request)
        // When load returns false (no selected remote route, the default route, or one still
        // connecting), the result is NO_ROUTE.
        return if (castManager.load(request.copy(url = url))) CastPlaybackResult.STARTED else CastPlaybackResult.NO_ROUTE
    }
}
