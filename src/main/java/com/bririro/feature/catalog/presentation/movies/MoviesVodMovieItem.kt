/*
 * Draws one grid cell per movie as a MovieCard with 2:3 proportions (0.6666667 width to height).
 * What a tap does depends on reorder mode. In reorder mode it picks up or drops the movie through
 * the caller-owned draggingMovieDelegate. Outside it, the movie's lock decides between the
 * protected and normal click callbacks. While a card is the dragged one, Up and Down key presses
 * move it through the reorder callbacks. Both MutableState delegates are read during composition,
 * so changing them recomposes the cells.
 */
package com.bririro.feature.catalog.presentation.movies

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type

import com.bririro.domain.model.Movie
import com.bririro.feature.catalog.presentation.components.MovieCard

@Suppress("UNUSED_PARAMETER")
class MoviesVodMovieItem(
    private val items: List<Movie>,
    private val isMovieLocked: (Movie) -> Boolean,
    private val uiState: MoviesUiState,
    private val onMoveReorderItemUp: (Movie) -> Unit,
    private val onMoveReorderItemDown: (Movie) -> Unit,
    private val initialGridMovieId: Long?,
    private val initialFocusRequester: FocusRequester,
    private val onProtectedMovieClick: (Movie) -> Unit,
    private val onMovieClick: (Movie) -> Unit,
    private val onShowDialog: (Movie) -> Unit,
    private val draggingMovieDelegate: MutableState<Movie?>,
    private val showSearchBarDelegate: MutableState<Boolean>
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        val movie = items[index]
        val isLocked = isMovieLocked(movie)
        // The delegate holds a single Movie compared with equals, so picking up another movie
        // replaces the earlier selection.
        val isDraggingThisMovie = draggingMovieDelegate.value == movie
        // Every cell shares the same reorder flag, taken straight from uiState.
        val isReorderEnabledForThisItem = uiState.isReorderMode
        MovieCard(
            movie = movie,
            onClick = remember(uiState, isDraggingThisMovie, movie, isLocked, onProtectedMovieClick, onMovieClick) {
                {
                    // The lambda reads the captured uiState, and uiState is a remember key, so a
                    // new state object rebuilds the click handler.
                    if (uiState.isReorderMode) {
                        // Tapping in reorder mode picks the movie up or drops it
                        draggingMovieDelegate.value = if (isDraggingThisMovie) null else movie
                    } else if (isLocked) {
                        onProtectedMovieClick(movie)
                    } else {
                        onMovieClick(movie)
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.6666667f)
                .then(
                    if (isDraggingThisMovie) {
                        // Only the dragged card handles keys. It consumes a KeyDown of DirectionUp
                        // or DirectionDown by returning true, so pressing Down calls
                        // onMoveReorderItemDown(movie) once. Key-up events and all other keys
                        // return false and pass on.
                        Modifier.onKeyEvent(
                            remember(onMoveReorderItemUp, movie, onMoveReorderItemDown) {
                                { event: KeyEvent ->
                                    if (event.type != KeyEventType.KeyDown) {
                                        false
                                    } else {
                                        when (event.key) {
                                            Key.DirectionUp -> {
                                                onMoveReorderItemUp(movie)
                                                true
                                            }
                                            Key.DirectionDown -> {
                                                onMoveReorderItemDown(movie)
                                                true
                                            }
                                            else -> false
                                        }
                                    }
                                }
                            }
                        )
                    } else {
                        Modifier
                    }
                )
                .then(
                    if (!showSearchBarDelegate.value && initialGridMovieId != null && movie.id == initialGridMovieId) {
                        // The initial focus target is attached only while the search bar is hidden
                        // and the card's id equals a non-null initialGridMovieId.
                        Modifier.focusRequester(initialFocusRequester)
                    } else {
                        Modifier
                    }
                ),
            onShowDialog = remember(uiState, onShowDialog, movie) {
                {
                    // While reorder mode is on, the dialog request is dropped.
                    if (!uiState.isReorderMode) {
                        onShowDialog(movie)
                    }
                }
            },
            isLocked = isLocked,
            isReorderEnabled = isReorderEnabledForThisItem,
            isSelectedForReorder = isDraggingThisMovie
        )
    }
}
