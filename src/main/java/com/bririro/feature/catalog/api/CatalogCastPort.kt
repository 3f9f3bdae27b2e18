package com.bririro.feature.catalog.api

import com.bririro.domain.model.StreamInfo
import kotlinx.coroutines.flow.Flow

/**
 * Casting for the catalog screens: a movie's or an episode's stream goes to the selected cast
 * route, and what came of each cast arrives as a playback event.
 */
interface CatalogCastPort {
    val playbackEvents: Flow<CatalogCastPlaybackEvent>

    suspend fun cast(streamInfo: StreamInfo)
}

/** What came of a cast: a route must be chosen first, or a message to show. */
sealed interface CatalogCastPlaybackEvent {
    data object RouteChooserNeeded : CatalogCastPlaybackEvent

    data class Finished(val message: CatalogMessage) : CatalogCastPlaybackEvent
}

/** The screen's side of a cast's outcome: open the chooser, or show the message. */
fun CatalogCastPlaybackEvent.toUiEvent(): CatalogUiEvent = when (this) {
    CatalogCastPlaybackEvent.RouteChooserNeeded -> CatalogUiEvent.OpenCastRouteChooser
    is CatalogCastPlaybackEvent.Finished -> CatalogUiEvent.ShowMessage(message)
}
