/*
 * Renders one movie as a MovieCard and reports a tap back to the caller with that same movie.
 */
package com.bririro.feature.catalog.presentation.dashboard

import androidx.compose.runtime.Composable

import com.bririro.domain.model.Movie
import com.bririro.feature.catalog.presentation.components.MovieCard

@Composable
private fun DashboardMovieCardItem(
    movie: Movie,
    onMovieClick: (Movie) -> Unit
) {
    MovieCard(
        movie = movie,
        onClick = { onMovieClick(movie) }
    )
}
