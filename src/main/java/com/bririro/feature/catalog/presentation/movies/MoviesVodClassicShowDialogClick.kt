/*
 * Opens the dialog for this tile's movie on click; while reorder mode is on, the click is ignored.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Movie

internal class MoviesVodClassicShowDialogClick(
  private val uiState: MoviesUiState,
  private val onShowDialog: (Movie) -> Unit,
  private val movie: Movie,
) : () -> Unit {
  override operator fun invoke() {
    if (!uiState.isReorderMode) {
      onShowDialog(movie)
    }
  }
}
