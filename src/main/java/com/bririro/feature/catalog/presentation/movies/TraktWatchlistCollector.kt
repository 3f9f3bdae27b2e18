/*
 * Copies Trakt watchlist state into the detail UI state on each emission, resolving the
 * on-watchlist and busy flags for the current movie by its positive TMDB id.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.trakt.TraktWatchlistIdentity
import com.bririro.domain.trakt.TraktWatchlistState
import com.bririro.domain.trakt.TraktWatchlistType
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class TraktWatchlistCollector(
    private val viewModel: MovieDetailViewModel
) : FlowCollector<TraktWatchlistState> {
    override suspend fun emit(value: TraktWatchlistState) =
        viewModel._uiState.update { current ->
            val identity = current.movie?.tmdbId?.takeIf { it > 0L }?.let {
                TraktWatchlistIdentity(TraktWatchlistType.MOVIE, it)
            }
            current.copy(
                traktConnected = value.connected,
                traktLoaded = value.loaded,
                traktOnWatchlist = value.loaded && identity?.let(value::contains) == true,
                traktWatchlistBusy = value.loading || identity in value.updating,
                traktWatchlistFailure = value.failure
            )
        }
}
