/*
 * Chooses between two click callbacks using the lock state captured when built, so a later lock
 * change needs a new instance.
 */
package com.bririro.feature.catalog.presentation.movies

internal class MovieTapActionSecond(
    private val isLocked: Boolean,
    private val onProtectedMovieClick: (com.bririro.domain.model.Movie) -> Unit,
    private val movie: com.bririro.domain.model.Movie,
    private val onMovieClick: (com.bririro.domain.model.Movie) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (isLocked) {
            onProtectedMovieClick(movie)
        } else {
            onMovieClick(movie)
        }
    }
}
