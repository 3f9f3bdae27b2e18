/*
 * Binds a movie to onMovieClick as a no-argument callback reporting that movie.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Movie

private class MovieClickActionAlt(
    private val onMovieClick: (Movie) -> Unit,
    private val movie: Movie
) : () -> Unit {
    override fun invoke() = onMovieClick(movie)
}
