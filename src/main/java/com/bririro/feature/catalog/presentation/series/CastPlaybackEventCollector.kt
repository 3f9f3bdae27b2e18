/*
 * Forwards each cast playback event collected from a flow to the series detail view model's
 * handler, suspending until that handler returns.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.feature.catalog.api.CatalogCastPlaybackEvent
import kotlinx.coroutines.flow.FlowCollector

internal class CastPlaybackEventCollector(
    private val viewModel: SeriesDetailViewModel
) : FlowCollector<CatalogCastPlaybackEvent> {
    override suspend fun emit(event: CatalogCastPlaybackEvent) {
        viewModel.handleCastPlaybackEvent(event)
    }
}
