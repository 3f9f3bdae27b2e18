package com.bririro.feature.playback.cast

import android.content.Context
import android.media.MediaRouter
import com.bririro.feature.playback.api.CastMediaRequest
import com.bririro.feature.playback.api.CastUrlRewriter
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The app's side of casting. While an activity is attached it follows the system's media routes
 * and tells whether a remote video route is selected; the session on the device belongs to that
 * route. Stream URLs go through the plugins before a receiver gets them.
 */
@Singleton
class CastManager @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val castUrlRewriter: CastUrlRewriter
) {
    private val mediaRouter: MediaRouter? by lazy {
        context.getSystemService(Context.MEDIA_ROUTER_SERVICE) as? MediaRouter
    }

    private val _connectionState = MutableStateFlow(CastConnectionState.DISCONNECTED)
    val connectionState: StateFlow<CastConnectionState> = _connectionState.asStateFlow()

    private var attached = false

    private val routeCallback = object : MediaRouter.SimpleCallback() {
        override fun onRouteSelected(router: MediaRouter, type: Int, info: MediaRouter.RouteInfo) = updateConnectionState()

        override fun onRouteUnselected(router: MediaRouter, type: Int, info: MediaRouter.RouteInfo) = updateConnectionState()

        override fun onRouteChanged(router: MediaRouter, info: MediaRouter.RouteInfo) = updateConnectionState()

        override fun onRouteRemoved(router: MediaRouter, info: MediaRouter.RouteInfo) = updateConnectionState()
    }

    /**
     * Starts following the routes, scanning actively for receivers; called when an activity comes
     * to the front. A second call does nothing.
     */
    fun attach() {
        if (attached) return
        val router = mediaRouter ?: return
        router.addCallback(ROUTE_TYPES, routeCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN)
        attached = true
        updateConnectionState()
    }

    /**
     * Stops following the routes once no activity is in front; the selected route stays as it is.
     */
    fun release() {
        if (!attached) return
        mediaRouter?.removeCallback(routeCallback)
        attached = false
    }

    /**
     * The URL the receiver should open for the request, after the plugins have had their say.
     */
    suspend fun resolveCastUrl(request: CastMediaRequest): String =
        castUrlRewriter.rewrite(request)

    /**
     * Hands request to the selected remote route, as the media the route's receiver is to open
     * (the route's tag, which the device's route provider reads). False when no remote route is
     * selected, or it is still connecting.
     */
    fun load(request: CastMediaRequest): Boolean {
        val router = mediaRouter ?: return false
        val route = router.getSelectedRoute(ROUTE_TYPES)
        if (route == null || route == router.defaultRoute || route.isConnecting) return false
        route.tag = request
        return true
    }

    private fun updateConnectionState() {
        val router = mediaRouter ?: return
        val route = router.getSelectedRoute(ROUTE_TYPES)
        _connectionState.value = when {
            route == null || route == router.defaultRoute -> CastConnectionState.DISCONNECTED
            route.isConnecting -> CastConnectionState.CONNECTING
            else -> CastConnectionState.CONNECTED
        }
    }

    private companion object {
        const val ROUTE_TYPES = MediaRouter.ROUTE_TYPE_LIVE_VIDEO
    }
}
