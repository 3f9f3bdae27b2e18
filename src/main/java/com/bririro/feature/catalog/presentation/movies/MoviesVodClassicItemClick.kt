/*
 * Decides what a tap on one movie tile does; reorder mode is checked first, so the locked flag is
 * ignored while reordering.
 */
package com.bririro.feature.catalog.presentation.movies

import androidx.compose.runtime.MutableState

import com.bririro.domain.model.Movie

internal class MoviesVodClassicItemClick(
  private val uiState: MoviesUiState,
  private val isDraggingThis: Boolean,
  private val movie: Movie,
  private val isLocked: Boolean,
  private val onProtectedMovieClick: (Movie) -> Unit,
  private val onMovieClick: (Movie) -> Unit,
  private val draggingMovie: MutableState<Movie?>,
) : () -> Unit {
  override operator fun invoke() {
    if (uiState.isReorderMode) {
      // Tapping the tile that is already dragged drops it; tapping any other tile makes it the
      // dragged one.
      draggingMovie.value = if (isDraggingThis) null else movie
    } else if (isLocked) {
      onProtectedMovieClick(movie)
    } else {
      onMovieClick(movie)
    }
  }
}
