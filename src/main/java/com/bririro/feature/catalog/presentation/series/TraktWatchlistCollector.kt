/*
 * Copies each Trakt watchlist state into the series detail UI state, checking membership and
 * pending updates for the current series as a show identity.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.trakt.TraktWatchlistIdentity
import com.bririro.domain.trakt.TraktWatchlistState
import com.bririro.domain.trakt.TraktWatchlistType
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class TraktWatchlistCollector(
    private val viewModel: SeriesDetailViewModel
) : FlowCollector<TraktWatchlistState> {
    override suspend fun emit(state: TraktWatchlistState) {
        viewModel._uiState.update { ui ->
            val tmdbId = ui.series?.tmdbId?.takeIf { it > 0L }
            val identity = tmdbId?.let { id -> TraktWatchlistIdentity(TraktWatchlistType.SHOW, id) }
            ui.copy(
                traktConnected = state.connected,
                traktLoaded = state.loaded,
                traktInWatchlist = state.loaded && identity?.let(state::contains) == true,
                traktWatchlistBusy = state.loading || (identity != null && identity in state.updating),
                traktWatchlistFailure = state.failure
            )
        }
    }
}
