/*
 * Bundles the five action-dialog state holders with showChannelActions into one reusable (Channel)
 * -> Unit callback.
 */
package com.bririro.feature.catalog.presentation.search

import androidx.compose.runtime.MutableState
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Series

private class ChannelActionsOpener(
    private val actionsChannelState: MutableState<Channel?>,
    private val actionsMovieState: MutableState<Movie?>,
    private val actionsSeriesState: MutableState<Series?>,
    private val actionsIsFavoriteState: MutableState<Boolean>,
    private val showActionsDialogState: MutableState<Boolean>
) : (Channel) -> Unit {
    override fun invoke(channel: Channel) {
        // Each call forwards the same five states, in this fixed order, plus the clicked channel.
        // The states are held by reference, so any writes showChannelActions makes land in the
        // caller's own state.
        showChannelActions(
            actionsChannelState,
            actionsMovieState,
            actionsSeriesState,
            actionsIsFavoriteState,
            showActionsDialogState,
            channel
        )
    }
}
