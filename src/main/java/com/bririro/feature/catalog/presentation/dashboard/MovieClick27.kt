/*
 * A no-argument click action that forwards the movie given at construction to onMovieClick.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Movie

private class MovieClick27(
    private val onMovieClick: (Movie) -> Unit,
    private val movie: Movie
) : () -> Unit {
    override fun invoke() {
        onMovieClick(movie)
    }
}
