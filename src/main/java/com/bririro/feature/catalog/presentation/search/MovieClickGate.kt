/*
 * Routes a movie tap straight to onMovieClick, or parks it as pending and opens the PIN dialog
 * when a PIN is required.
 */
package com.bririro.feature.catalog.presentation.search

import androidx.compose.runtime.MutableState
import com.bririro.domain.model.Movie

private class MovieClickGate(
    private val onMovieClick: (Movie) -> Unit,
    private val pendingMovieState: MutableState<Movie?>,
    private val showPinDialogState: MutableState<Boolean>
) : (Movie, Boolean) -> Unit {
    override fun invoke(movie: Movie, requiresPin: Boolean) {
        if (requiresPin) {
            // The movie is stored so submitPin can unlock and open it once the PIN is verified.
            pendingMovieState.value = movie
            showPinDialogState.value = true
        } else {
            onMovieClick(movie)
        }
    }
}
