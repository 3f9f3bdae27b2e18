/*
 * Turns combined library inputs into per-lens movie rows in UI state. Favorite and history IDs are
 * picked from the raw records, resolved to movies through a one-shot repository read, put back in
 * the picked order and flagged as favorites; top-rated and fresh previews are only flagged. Lenses
 * with no movies are left out of the map.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Movie
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

internal class MovieLibraryLensUpdater(private val viewModel: MoviesViewModel) {
    suspend operator fun invoke(dependencies: MovieLibraryLensDependencies) {
        // Only ungrouped favorites count toward flagging, so a movie saved only inside a group is
        // not marked.
        val favoriteSourceIds = dependencies.allFavorites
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
        // Sorting newest first before distinctBy keeps each movie's latest entry, e.g. IDs 7, 3, 7
        // by recency give 7, 3.
        val historyIds = dependencies.history
            .asSequence()
            .filter { it.contentType == ContentType.MOVIE }
            .sortedByDescending { it.lastWatchedAt }
            .distinctBy { it.contentId }
            .map { it.contentId }
            .take(18)
            .toList()

        val favorites = viewModel.markMovieFavorites(
            movies = if (favoriteIds.isEmpty()) {
                emptyList<Movie>()
            } else {
                // first() takes only the current snapshot, so later changes to these movies reach
                // state only when the dependencies emit again.
                viewModel.orderByIds(
                    entities = viewModel.movieRepository.getMoviesByIds(favoriteIds).first(),
                    orderedIds = favoriteIds
                )
            },
            favoriteIds = favoriteSourceIds
        )
        val continueWatching = viewModel.markMovieFavorites(
            movies = if (historyIds.isEmpty()) {
                emptyList<Movie>()
            } else {
                viewModel.orderByIds(
                    entities = viewModel.movieRepository.getMoviesByIds(historyIds).first(),
                    orderedIds = historyIds
                )
            },
            favoriteIds = favoriteSourceIds
        )

        viewModel._uiState.update { current ->
            val lensMovies = mapOf(
                MovieLibraryLens.FAVORITES to favorites,
                MovieLibraryLens.CONTINUE to continueWatching,
                MovieLibraryLens.TOP_RATED to viewModel.markMovieFavorites(dependencies.topRated, favoriteSourceIds),
                MovieLibraryLens.FRESH to viewModel.markMovieFavorites(dependencies.fresh, favoriteSourceIds)
            ).filterValues { it.isNotEmpty() }
            current.copy(libraryLensMovies = lensMovies)
        }
    }
}
