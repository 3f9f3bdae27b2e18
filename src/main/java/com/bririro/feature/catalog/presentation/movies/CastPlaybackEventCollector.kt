/*
 * Passes each collected cast playback event straight to the view model's handler; the next event
 * waits until that call returns.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.feature.catalog.api.CatalogCastPlaybackEvent
import kotlinx.coroutines.flow.FlowCollector

internal class CastPlaybackEventCollector(
    private val viewModel: MovieDetailViewModel
) : FlowCollector<CatalogCastPlaybackEvent> {
    override suspend fun emit(value: CatalogCastPlaybackEvent) {
        viewModel.handleCastPlaybackEvent(value)
    }
}
