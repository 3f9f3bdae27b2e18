/*
 * A movie-card click whose effect depends on mode: in reorder mode it toggles whether this movie
 * is the one being dragged; otherwise it goes to the protected or the normal click callback,
 * depending on isLocked.
 */
package com.bririro.feature.catalog.presentation.movies

import androidx.compose.runtime.MutableState

import com.bririro.domain.model.Movie

internal class MovieDragClickAction(
    private val uiState: MoviesUiState,
    private val isDraggingThis: Boolean,
    private val movie: Movie,
    private val isLocked: Boolean,
    private val onProtectedMovieClick: (Movie) -> Unit,
    private val onMovieClick: (Movie) -> Unit,
    private val draggingMovie: MutableState<Movie?>
) : () -> Unit {

    override fun invoke() {
        if (uiState.isReorderMode) {
            draggingMovie.value = if (isDraggingThis) null else movie
        } else if (isLocked) {
            onProtectedMovieClick(movie)
        } else {
            onMovieClick(movie)
        }
    }

}
