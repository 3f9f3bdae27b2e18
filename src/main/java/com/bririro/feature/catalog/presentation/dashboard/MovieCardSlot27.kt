/*
 * Shows one movie as a MovieCard; tapping the card passes that same movie to the caller's
 * onMovieClick handler.
 */
package com.bririro.feature.catalog.presentation.dashboard

import androidx.compose.runtime.Composable
import com.bririro.domain.model.Movie
import com.bririro.feature.catalog.presentation.components.MovieCard

@Composable
private fun MovieCardSlot27(
    movie: Movie,
    onMovieClick: (Movie) -> Unit
) {
    MovieCard(
        movie = movie,
        onClick = { onMovieClick(movie) }
    )
}
