/*
 * Renders one movie as a MovieCard, for use as a composable item lambda. It asks isMovieLocked for
 * the lock state and attaches the shared initial FocusRequester only to a movie whose id matches
 * fallbackMovieId. It builds remembered handlers: the click routes to the protected or the normal
 * click callback, and the long click goes to the dialog callback.
 */
package com.bririro.feature.catalog.presentation.movies

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.bririro.feature.catalog.presentation.components.MovieCard

internal class MovieCardContent(
    private val isMovieLocked: (com.bririro.domain.model.Movie) -> Boolean,
    private val fallbackMovieId: Long?,
    private val initialFocusRequester: FocusRequester,
    private val onProtectedMovieClick: (com.bririro.domain.model.Movie) -> Unit,
    private val onMovieClick: (com.bririro.domain.model.Movie) -> Unit,
    private val onShowDialog: (com.bririro.domain.model.Movie) -> Unit
) : @Composable (com.bririro.domain.model.Movie) -> Unit {
    @Composable
    override fun invoke(movie: com.bririro.domain.model.Movie) {
        val isLocked = isMovieLocked(movie)
        // With fallbackMovieId null, no card receives the requester; with 42, only a movie whose
        // id is 42 gets it.
        Modifier.let { modifier ->
            (modifier.then(
                if (fallbackMovieId != null && movie.id == fallbackMovieId)
                    Modifier.focusRequester(initialFocusRequester) else Modifier
            ))
                .let { modifier2 ->
                    val onClick = remember(isLocked, onProtectedMovieClick, movie, onMovieClick) {
                        MovieTapAction(
                            isLocked, onProtectedMovieClick, movie, onMovieClick
                        )
                    }
                    val onLongClick = remember(onShowDialog, movie) {
                        MovieDialogAction(onShowDialog, movie)
                    }
                    MovieCard(
                        movie = movie,
                        onClick = onClick,
                        modifier = modifier2,
                        onLongClick = onLongClick,
                        isLocked = isLocked
                    )
                }
        }
    }
}
