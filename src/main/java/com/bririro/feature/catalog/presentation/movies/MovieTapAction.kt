/*
 * Routes a movie tap by a lock flag fixed at construction: locked movies go to the protected-click
 * callback, and all others go to the normal click callback.
 */
package com.bririro.feature.catalog.presentation.movies

internal class MovieTapAction(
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
