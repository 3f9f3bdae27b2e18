package com.bririro.feature.catalog.presentation.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Series

// Item content of the search list that renders one row of series results.
internal class SeriesItemContent(private val items: List<Any>, private val uiStateDelegate: State<SearchUiState>,
                                 private val onSeriesClick: (Series) -> Unit,
                                 private val pendingSeriesDelegate: MutableState<Series?>,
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
            val rowSeries = items.get(index) as List<Series>
            // Keyed on the delegate object, not its value: the lambda reads the state at call time.
            val isLocked = remember(uiStateDelegate) { { series: Series -> uiStateDelegate.value.isLocked(series) } }
            // Locked items ask for the PIN first; the pending item is set before the dialog flag.
            val openSeries = remember(onSeriesClick) {
                { series: Series, locked: Boolean ->
                    if (locked) {
                        pendingSeriesDelegate.value = series
                        showPinDialogDelegate.value = true
                    } else {
                        onSeriesClick(series)
                    }
                }
            }
            // Only this item's slot is set when the actions dialog opens.
            val onSeriesLongPress = remember {
                { series: Series ->
                    actionsChannelDelegate.value = null
                    actionsMovieDelegate.value = null
                    actionsSeriesDelegate.value = series
                    actionsIsFavoriteDelegate.value = series.isFavorite
                    showActionsDialogDelegate.value = true
                }
            }
            SearchSeriesGridRow(rowSeries, isLocked, openSeries, onSeriesLongPress)
    }
}
