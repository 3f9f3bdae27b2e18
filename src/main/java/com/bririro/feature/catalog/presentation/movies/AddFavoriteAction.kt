/*
 * Marks one movie as a favorite: it stores the flag through setVodFavorite, then updates
 * selectedMovie in the UI state, then calls syncTraktFavorite with the movie's tmdbId. If a step
 * throws, the steps after it do not run.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Movie
import com.bririro.feature.catalog.presentation.vod.setVodFavorite
import kotlinx.coroutines.flow.update

internal class AddFavoriteAction(private val movie: Movie, private val model: MoviesViewModel) {
    suspend operator fun invoke() {
        setVodFavorite(
            providerId = movie.providerId,
            vodId = model.selectedRawMovieId(movie),
            contentType = ContentType.MOVIE,
            isFavorite = true,
            favoriteRepository = model.favoriteRepository
        )
        // Replaces selectedMovie with a copy of the given movie, not of the current selection.
        model._uiState.update { it.copy(selectedMovie = movie.copy(isFavorite = true)) }
        model.syncTraktFavorite(movie.tmdbId, true)
    }
}
