/*
 * Draws one movie as a MovieCard whose click action passes that movie to the shared movie
 * callback.
 */
package com.bririro.feature.catalog.presentation.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.bririro.domain.model.Movie
import com.bririro.feature.catalog.presentation.components.MovieCard

internal class MovieCardContent(
    private val onMovieClick: (Movie) -> Unit,
) : @Composable ((Movie) -> Unit) {
    @Composable
    override fun invoke(movie: Movie) {
        MovieCard(
            movie = movie,
            onClick = remember(onMovieClick, movie) {
                MovieClickAction(
                    onMovieClick = onMovieClick,
                    movie = movie,
                )
            },
        )
    }
}
