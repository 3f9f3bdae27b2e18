/*
 * Writes the pair from `watchlistMovieCount` into the UI state as the Trakt connection flag and
 * the watchlist movie count.
 */
package com.bririro.feature.catalog.presentation.movies

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class WatchlistCountCollector(private val viewModel: MoviesViewModel) : FlowCollector<Pair<Boolean, Int>> {
    override suspend fun emit(value: Pair<Boolean, Int>) {
            // The count is 0 whenever the watchlist belongs to another account, even while
            // connected is true.
            val (connected, count) = value
            viewModel._uiState.update { state ->
                state.copy(
                    isTraktConnected = connected,
                    traktWatchlistMovieCount = count
                )
            }
    }
}
