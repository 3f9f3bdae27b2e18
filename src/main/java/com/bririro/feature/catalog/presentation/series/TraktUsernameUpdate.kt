/*
 * Marks Trakt as connected when a username is present and then refreshes the watchlist. A null
 * username clears the flag without refreshing.
 */
package com.bririro.feature.catalog.presentation.series

import kotlinx.coroutines.flow.update

private class TraktUsernameUpdate(private val viewModel: SeriesViewModel) {
    suspend fun update(username: String?) {
        viewModel._uiState.update {
            it.copy(traktConnected = username != null)
        }
        if (username != null) {
            viewModel.traktWatchlist.refresh()
        }
    }
}
