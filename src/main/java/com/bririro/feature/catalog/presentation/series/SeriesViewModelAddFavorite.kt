/*
 * Marks a series as favorite: the repository write goes first with the raw series id, then the
 * selected series in the UI state is updated, then the favorite is synced by TMDB id.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Series
import com.bririro.feature.catalog.presentation.vod.setVodFavorite
import kotlinx.coroutines.flow.update

internal class SeriesViewModelAddFavorite(
    private val series: Series,
    private val model: SeriesViewModel
) {
    suspend operator fun invoke() {
        setVodFavorite(
            providerId = series.providerId,
            vodId = model.selectedRawSeriesId(series),
            contentType = ContentType.SERIES,
            isFavorite = true,
            favoriteRepository = model.favoriteRepository
        )
        // If the write above throws, neither this update nor the sync runs.
        model._uiState.update {
            it.copy(
                selectedSeries = series.copy(isFavorite = true)
            )
        }
        model.syncTraktFavorite(series.tmdbId, isFavorite = true)
    }
}
