/*
 * Builds the stream of library-lens inputs for one provider by combining four repository flows
 * into a single dependencies object.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.ContentType
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

private suspend fun SeriesViewModel.emitLibraryDependencies(
    collector: FlowCollector<SeriesLibraryLensDependencies>,
    providerId: Long
) {
    // combine emits only after all four flows have produced a value, then emits again whenever any
    // of them changes. emitAll suspends until the combined flow completes.
    collector.emitAll(
        combine(
            favoriteRepository.getAllFavorites(providerId, ContentType.SERIES),
            playbackHistoryRepository.getRecentlyWatchedByProvider(providerId, limit = 24),
            seriesRepository.getTopRatedPreview(providerId, limit = 18),
            seriesRepository.getFreshPreview(providerId, limit = 18)
        ) { favorites, recentWatched, topRated, fresh ->
            SeriesLibraryLensDependencies(
                providerId = providerId,
                allFavorites = favorites,
                history = recentWatched,
                topRated = topRated,
                fresh = fresh
            )
        }
    )
}
