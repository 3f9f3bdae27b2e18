/*
 * Flips a series' favorite flag in the local favorite repository, publishes the updated series to
 * the UI state, then mirrors the change to Trakt as a show keyed by its TMDB id. The local write
 * and UI update finish before the remote call, so a Trakt failure never rolls them back; it can
 * only emit a message event.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Series
import com.bririro.domain.trakt.TraktFavoriteActionResult
import com.bririro.domain.trakt.TraktFavoriteFailure
import com.bririro.domain.trakt.TraktFavoriteIdentity
import com.bririro.domain.trakt.TraktFavoriteType
import com.bririro.feature.catalog.api.CatalogMessage
import com.bririro.feature.catalog.api.CatalogUiEvent
import kotlinx.coroutines.flow.update

internal suspend fun SeriesDetailViewModel.toggleFavorite(series: Series) {
        val wasFavorite = series.isFavorite
        val shouldFavorite = !wasFavorite
        // The new state comes from the series passed in, not from the current UI state, so a stale
        // argument is toggled relative to itself.
        if (wasFavorite) {
            favoriteRepository.removeFavorite(series.providerId, series.id, ContentType.SERIES)
        } else {
            favoriteRepository.addFavorite(series.providerId, series.id, ContentType.SERIES)
        }
        val updated = series.copy(isFavorite = shouldFavorite)
        _uiState.update {
            it.copy(series = updated)
        }

        // Trakt sync only applies to series with a valid TMDB id
        val tmdbId = series.tmdbId?.takeIf { it > 0L } ?: return
        val traktResult = traktFavorites.setFavorited(
            TraktFavoriteIdentity(TraktFavoriteType.SHOW, tmdbId),
            shouldFavorite
        )
        // DISCONNECTED and INCOGNITO failures stay silent. Any other failure emits one
        // TraktFavoriteSyncFailed message, and a non-Success result that is not a Failure emits
        // nothing.
        if (traktResult !is TraktFavoriteActionResult.Success) {
            (traktResult as? TraktFavoriteActionResult.Failure)
                ?.takeIf { it.reason != TraktFavoriteFailure.DISCONNECTED }
                ?.takeIf { it.reason != TraktFavoriteFailure.INCOGNITO }
                ?.let { _uiEvents.emit(CatalogUiEvent.ShowMessage(CatalogMessage.TraktFavoriteSyncFailed)) }
        }
}
