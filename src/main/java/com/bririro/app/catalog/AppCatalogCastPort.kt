/*
 * Turns a catalog cast request into one event on playbackEvents. When no route is connected it
 * emits RouteChooserNeeded; otherwise it emits Finished with a message mapped from the play
 * result. The connection check and the play call both run in the caller's coroutine, and each
 * instance has its own events flow.
 */
package com.bririro.app.catalog

import com.bririro.domain.model.StreamInfo
import com.bririro.feature.catalog.api.CatalogCastPlaybackEvent
import com.bririro.feature.catalog.api.CatalogCastPort
import com.bririro.feature.catalog.api.CatalogMessage
import com.bririro.feature.playback.cast.CastConnectionState
import com.bririro.feature.playback.cast.CastMediaRequestFactory
import com.bririro.feature.playback.cast.CastPlaybackCoordinator
import com.bririro.feature.playback.cast.CastPlaybackResult
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * The catalog's casting over the app's cast playback: without a connected route the catalog is
 * asked to open the route chooser; otherwise the stream is cast and the outcome reported.
 */
class AppCatalogCastPort @Inject constructor(
    private val requestFactory: CastMediaRequestFactory,
    private val playbackCoordinator: CastPlaybackCoordinator
) : CatalogCastPort {
    /**
     * There is no replay, so an event emitted while nothing collects is lost. The four extra slots
     * let emit return without suspending while a collector lags.
     */
    private val events = MutableSharedFlow<CatalogCastPlaybackEvent>(extraBufferCapacity = 4)
    override val playbackEvents: SharedFlow<CatalogCastPlaybackEvent> = events.asSharedFlow()

    override suspend fun cast(streamInfo: StreamInfo) {
        if (playbackCoordinator.connectionState.value != CastConnectionState.CONNECTED) {
            events.emit(CatalogCastPlaybackEvent.RouteChooserNeeded)
            return
        }
        // The when has no else branch, so adding a CastPlaybackResult value stops this from
        // compiling until that value is mapped here.
        val message = when (playbackCoordinator.play(requestFactory.create(streamInfo))) {
            CastPlaybackResult.STARTED -> CatalogMessage.CastStarted
            CastPlaybackResult.NO_ROUTE -> CatalogMessage.CastUnavailable
        }
        events.emit(CatalogCastPlaybackEvent.Finished(message))
    }
}
