package com.bririro.feature.catalog.presentation.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Series

// Item content of the search list that renders one row of movie results.
internal class MovieItemContent(private val items: List<Any>, private val uiStateDelegate: State<SearchUiState>,
                                private val onMovieClick: (Movie) -> Unit,
                                private val pendingMovieDelegate: MutableState<Movie?>,
                                private val showPinDialogDelegate: MutableState<Boolean>,
                                private val actionsChannelDelegate: MutableState<Channel?>,
                                private val actionsMovieDelegate: MutableState<Movie?>,
                                private val actionsSeriesDelegate: MutableState<Series?>,
                                private val actionsIsFavoriteDelegate: MutableState<Boolean>,
                                private val showActionsDialogDelegate: MutableState<Boolean>) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * Called once per row by the lazy list, with `index` into `items`.
     */
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
            @Suppress("UNCHECKED_CAST")
            val rowMovies = items.get(index) as List<Movie>
            // Keyed on the delegate object, not its value: the lambda reads the state at call time.
            val isLocked = remember(uiStateDelegate) { { movie: Movie -> uiStateDelegate.value.isLocked(movie) } }
            // Locked items ask for the PIN first; the pending item is set before the dialog flag.
            val openMovie = remember(onMovieClick) {
                { movie: Movie, locked: Boolean ->
                    if (locked) {
                        pendingMovieDelegate.value = movie
                        showPinDialogDelegate.value = true
                    } else {
                        onMovieClick(movie)
                    }
                }
            }
            // Only this item's slot is set when the actions dialog opens.
            val onMovieLongPress = remember {
                { movie: Movie ->
                    actionsChannelDelegate.value = null
                    actionsMovieDelegate.value = movie
                    actionsSeriesDelegate.value = null
                    actionsIsFavoriteDelegate.value = movie.isFavorite
                    showActionsDialogDelegate.value = true
                }
            }
            SearchMovieGridRow(rowMovies, isLocked, openMovie, onMovieLongPress)
    }
}
