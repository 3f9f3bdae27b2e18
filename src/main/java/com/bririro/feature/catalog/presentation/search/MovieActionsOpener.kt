/*
 * Bundles the five action-dialog state holders with showMovieActions into one reusable (Movie) ->
 * Unit callback.
 */
package com.bririro.feature.catalog.presentation.search

import androidx.compose.runtime.MutableState
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Series

private class MovieActionsOpener(
    private val actionsChannelState: MutableState<Channel?>,
    private val actionsMovieState: MutableState<Movie?>,
    private val actionsSeriesState: MutableState<Series?>,
    private val actionsIsFavoriteState: MutableState<Boolean>,
    private val showActionsDialogState: MutableState<Boolean>
) : (Movie) -> Unit {
    override fun invoke(movie: Movie) {
        // Each call forwards the same five states, in this fixed order, plus the chosen movie. The
        // states are held by reference, so any writes showMovieActions makes land in the caller's
        // own state.
        showMovieActions(
            actionsChannelState,
            actionsMovieState,
            actionsSeriesState,
            actionsIsFavoriteState,
            showActionsDialogState,
            movie
        )
    }
}
