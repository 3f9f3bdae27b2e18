/*
 * Renders one cell of a lazy movie grid by index, as a fixed-ratio MovieCard. The movie currently
 * held in draggingMovie gets a key handler built from the move-up and move-down callbacks. The
 * initial FocusRequester goes to the movie matching initialGridMovieId, but only while the search
 * bar is hidden. Clicks are delegated to MovieDragClickAction, which also receives draggingMovie,
 * and long clicks to MovieDialogClickAction. Both read uiState, which also supplies the reorder
 * flag shown on the card.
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
import androidx.compose.ui.input.key.onKeyEvent

import com.bririro.feature.catalog.presentation.components.MovieCard

internal class MovieGridItem(
    private val items: List<com.bririro.domain.model.Movie>,
    private val isMovieLocked: (com.bririro.domain.model.Movie) -> Boolean,
    private val uiState: MoviesUiState,
    private val onMoveReorderItemUp: (com.bririro.domain.model.Movie) -> Unit,
    private val onMoveReorderItemDown: (com.bririro.domain.model.Movie) -> Unit,
    private val initialGridMovieId: Long?,
    private val initialFocusRequester: FocusRequester,
    private val onProtectedMovieClick: (com.bririro.domain.model.Movie) -> Unit,
    private val onMovieClick: (com.bririro.domain.model.Movie) -> Unit,
    private val onShowDialog: (com.bririro.domain.model.Movie) -> Unit,
    private val draggingMovie: MutableState<com.bririro.domain.model.Movie?>,
    private val showSearchBar: MutableState<Boolean>
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index comes from the grid and must lie within items, or the lookup throws.
        val item = items[index]
        val movie = item
        val isLocked = isMovieLocked(movie)
        // Compares with equals, so the card counts as dragging when the held movie equals this
        // one, not only when it is the same instance.
        val isDragging = draggingMovie.value == movie
        val reorderMode = uiState.isReorderMode
        // The ratio is width over height, about 2:3, so a 300 px wide cell is 450 px tall.
        Modifier.fillMaxWidth().aspectRatio(0.6666667f)
            .then(
                if (isDragging) Modifier.onKeyEvent(
                    remember(onMoveReorderItemUp, movie, onMoveReorderItemDown) {
                        MoviesVodClassicReorderMoveKeyHandler(
                            onMoveReorderItemUp, movie, onMoveReorderItemDown
                        )
                    }
                ) else Modifier
            )
            .then(
                if (!showSearchBar.value &&
                    initialGridMovieId != null &&
                    movie.id == initialGridMovieId
                ) Modifier.focusRequester(initialFocusRequester) else Modifier
            )
            .let { modifier ->
                val onClick = remember(
                    uiState,
                    isDragging,
                    movie,
                    isLocked,
                    onProtectedMovieClick,
                    onMovieClick
                ) {
                    MovieDragClickAction(
                        uiState,
                        isDragging,
                        movie,
                        isLocked,
                        onProtectedMovieClick,
                        onMovieClick,
                        draggingMovie
                    )
                }
                val onLongClick = remember(uiState, onShowDialog, movie) {
                    MovieDialogClickAction(uiState, onShowDialog, movie)
                }
                MovieCard(
                    movie = movie,
                    onClick = onClick,
                    modifier = modifier,
                    onLongClick = onLongClick,
                    isLocked = isLocked,
                    isReorderMode = reorderMode,
                    isDragging = isDragging
                )
            }
    }
}
