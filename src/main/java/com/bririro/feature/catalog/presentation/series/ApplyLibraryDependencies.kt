/*
 * Turns one snapshot of favorites, watch history and preview lists into the series lists for each
 * library lens. Favorites and history are reduced to ordered id lists, resolved through the first
 * repository emission, flagged against the favorite set and written into UI state, with empty
 * lenses dropped.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.ContentType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

private suspend fun SeriesViewModel.applyLibraryDependencies(
    dependencies: SeriesLibraryLensDependencies
) {
    // Only entries without a group count as favorites; this set flags series in every lens, unlike
    // the 18-id cap below.
    val favoriteSeriesIds = dependencies.allFavorites
        .asSequence()
        .filter { it.groupId == null }
        .map { it.contentId }
        .toSet()
    val favoriteIds = dependencies.allFavorites
        .asSequence()
        .filter { it.groupId == null }
        .sortedBy { it.position }
        .map { it.contentId }
        .take(18)
        .toList()
    // History holds both series and episode rows, and each episode is folded onto its series id.
    // After sorting newest first, each series keeps only its latest watch, so two episodes of one
    // show yield one id.
    val historyIds = dependencies.history
        .asSequence()
        .filter { it.contentType == ContentType.SERIES || it.contentType == ContentType.SERIES_EPISODE }
        .sortedByDescending { it.lastWatchedAt }
        .distinctBy { it.seriesId ?: it.contentId }
        .map { it.seriesId ?: it.contentId }
        .take(18)
        .toList()
    val favoriteSeries = if (favoriteIds.isEmpty()) {
        emptyList()
    } else {
        seriesRepository.getSeriesByIds(favoriteIds).first().orderByIds(favoriteIds)
    }.markSeriesFavorites(favoriteSeriesIds)
    val continueWatchingSeries = if (historyIds.isEmpty()) {
        emptyList()
    } else {
        seriesRepository.getSeriesByIds(historyIds).first().orderByIds(historyIds)
    }.markSeriesFavorites(favoriteSeriesIds)
    _uiState.update { current ->
        current.copy(
            libraryLensItems = mapOf(
                SeriesLibraryLens.FAVORITES to favoriteSeries,
                SeriesLibraryLens.CONTINUE to continueWatchingSeries,
                SeriesLibraryLens.TOP_RATED to dependencies.topRated.markSeriesFavorites(favoriteSeriesIds),
                SeriesLibraryLens.FRESH to dependencies.fresh.markSeriesFavorites(favoriteSeriesIds)
            ).filterValues { it.isNotEmpty() }
        )
    }
}
