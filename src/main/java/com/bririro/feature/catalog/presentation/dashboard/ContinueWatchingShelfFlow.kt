/*
 * Emits the continue-watching shelf for one result. A degraded result gives an unavailable marker.
 * A list with no series entries gives the raw items. Otherwise one shelf is emitted per emission
 * of the series lookup, carrying the enriched series.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.ContentType
import com.bririro.domain.usecase.ContinueWatchingResult
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

internal suspend fun FlowCollector<ContinueWatchingShelf>.emitContinueWatchingShelf(
    result: ContinueWatchingResult,
    viewModel: DashboardViewModel,
) {
    when (result) {
        ContinueWatchingResult.Degraded -> {
            emitAll(flowOf(ContinueWatchingShelf(unavailable = true)))
        }

        is ContinueWatchingResult.Items -> {
            // Distinct series ids of series and episode entries, falling back to the content id.
            val seriesIds = result.items.asSequence()
                .filter { history ->
                    history.contentType == ContentType.SERIES || history.contentType == ContentType.SERIES_EPISODE
                }
                .map { history -> history.seriesId ?: history.contentId }
                .distinct()
                .toList()
            // There are no series to look up, so a single shelf is emitted and the repository is
            // never queried.
            if (seriesIds.isEmpty()) {
                emitAll(flowOf(ContinueWatchingShelf(items = result.items)))
            } else {
                // This emits for as long as the repository flow does. The ids keep first-seen
                // order; for example, series A, an episode of B and an episode of A give [A, B].
                // The enriched series are reordered against that list.
                emitAll(
                    viewModel.seriesRepository.getSeriesByIds(seriesIds).map { enrichedSeries ->
                        ContinueWatchingShelf(
                            items = result.items,
                            enrichedSeries = viewModel.orderedByRequestedSeriesIds(enrichedSeries, seriesIds)
                        )
                    }
                )
            }
        }
    }
}
