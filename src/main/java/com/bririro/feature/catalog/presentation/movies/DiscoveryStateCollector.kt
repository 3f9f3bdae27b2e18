/*
 * Reflects each Trakt discovery emission into the movies UI state as item counts and failure flags
 * for the trending and popular movie lists. It writes through the view model's `_uiState` with
 * `update`, so it changes only these four fields and keeps the rest of the state.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.trakt.TraktDiscoveryState
import com.bririro.feature.catalog.presentation.vod.VodBrowseDefaults
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class DiscoveryStateCollector(private val viewModel: MoviesViewModel) : FlowCollector<TraktDiscoveryState> {
    override suspend fun emit(value: TraktDiscoveryState) {
            // `update` may rerun this lambda if the state changes concurrently. A list missing
            // from the discovery state is counted through `items(...)`, and a failure is true only
            // when its key is in `failed`.
            viewModel._uiState.update { state ->
                state.copy(
                    traktTrendingMovieCount = value.items(VodBrowseDefaults.TRAKT_TRENDING_MOVIES).size,
                    traktPopularMovieCount = value.items(VodBrowseDefaults.TRAKT_POPULAR_MOVIES).size,
                    traktTrendingFailed = value.failed.contains(VodBrowseDefaults.TRAKT_TRENDING_MOVIES),
                    traktPopularFailed = value.failed.contains(VodBrowseDefaults.TRAKT_POPULAR_MOVIES)
                )
            }
    }
}
