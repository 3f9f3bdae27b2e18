/*
 * Flips a movie's favorite flag in the repository and UI state, then mirrors it to Trakt when the
 * movie has a positive TMDB id; a Trakt failure keeps the local change and shows a message unless
 * Trakt is disconnected or incognito.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Movie
import com.bririro.domain.trakt.TraktFavoriteActionResult
import com.bririro.domain.trakt.TraktFavoriteFailure
import com.bririro.domain.trakt.TraktFavoriteIdentity
import com.bririro.domain.trakt.TraktFavoriteType
import com.bririro.feature.catalog.api.CatalogMessage
import com.bririro.feature.catalog.api.CatalogUiEvent
import kotlinx.coroutines.flow.update

internal suspend fun MovieDetailViewModel.toggleFavorite(movie: Movie) {
    // Read from the passed movie, not from UI state; every write below uses its inverse as the new
    // state.
    val currentlyFavorite = movie.isFavorite
    if (currentlyFavorite) {
        favoriteRepository.removeFavorite(movie.providerId, movie.id, ContentType.MOVIE)
    } else {
        favoriteRepository.addFavorite(movie.providerId, movie.id, ContentType.MOVIE)
    }
    _uiState.update { current ->
        current.copy(movie = movie.copy(isFavorite = !currentlyFavorite))
    }
    // Null, zero or negative ids stop here, after the local change is already saved.
    val tmdbId = movie.tmdbId?.takeIf { it > 0L } ?: return
    val identity = TraktFavoriteIdentity(TraktFavoriteType.MOVIE, tmdbId)
    val result = traktFavorites.setFavorited(identity, !currentlyFavorite)
    when (result) {
        TraktFavoriteActionResult.Success -> Unit
        is TraktFavoriteActionResult.Failure -> {
            if (
                result.reason != TraktFavoriteFailure.DISCONNECTED &&
                result.reason != TraktFavoriteFailure.INCOGNITO
            ) {
                _uiEvents.emit(CatalogUiEvent.ShowMessage(CatalogMessage.TraktFavoriteSyncFailed))
            }
        }
    }
}
