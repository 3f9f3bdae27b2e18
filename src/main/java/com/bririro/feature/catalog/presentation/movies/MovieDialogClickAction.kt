/*
 * A click action that opens the movie dialog, but does nothing while the list is in reorder mode.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Movie

internal class MovieDialogClickAction(
    private val uiState: MoviesUiState,
    private val onShowDialog: (Movie) -> Unit,
    private val movie: Movie
) : () -> Unit {
    override fun invoke() {
        if (!uiState.isReorderMode) onShowDialog(movie)
    }

}
