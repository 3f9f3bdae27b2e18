/*
 * Feeds the collector a series shelf built from the Trakt watchlist items kept by the series
 * filter and mapper; when no IDs result, it emits one empty list instead.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.trakt.TraktWatchlistState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

internal suspend fun DashboardViewModel.observeTraktSeriesShelf(
    collector: FlowCollector<Any?>,
    provider: LegacyProvider,
    pair: Pair<TraktWatchlistState, Number>
) {
    collector.emitAll(
        run {
            val watchlistState = pair.first
            // toInt narrows the Number, so a Double revision like 3.7 becomes 3.
            val watchlistRevision = pair.second.toInt()
            val tmdbSeriesIds = watchlistState.items
                .asSequence()
                .filter(seriesTmdbIdFilter)
                .map(seriesTmdbIdMapper)
                .toList()

            if (tmdbSeriesIds.isEmpty()) {
                flowOf(emptyList<Any?>())
            } else {
                // The flow is cold, so its body runs only when emitAll collects it.
                flow { traktSeriesShelfFlow(provider, tmdbSeriesIds, watchlistState, watchlistRevision) }
            }
        }
    )
}
