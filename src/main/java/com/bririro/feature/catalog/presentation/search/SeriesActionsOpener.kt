/*
 * Bundles the five action-dialog state holders with showSeriesActions into one reusable (Series)
 * -> Unit callback.
 */
package com.bririro.feature.catalog.presentation.search

import androidx.compose.runtime.MutableState
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Series

private class SeriesActionsOpener(
    private val actionsChannelState: MutableState<Channel?>,
    private val actionsMovieState: MutableState<Movie?>,
    private val actionsSeriesState: MutableState<Series?>,
    private val actionsIsFavoriteState: MutableState<Boolean>,
    private val showActionsDialogState: MutableState<Boolean>
) : (Series) -> Unit {
    override fun invoke(seriesItem: Series) {
        // Each call forwards the same five states, in this fixed order, plus the chosen series.
        // The states are held by reference, so any writes showSeriesActions makes land in the
        // caller's own state.
        showSeriesActions(
            actionsChannelState,
            actionsMovieState,
            actionsSeriesState,
            actionsIsFavoriteState,
            showActionsDialogState,
            seriesItem
        )
    }
}
