/*
 * Receives Trakt discovery states and folds them into the series view model's UI state. It records
 * how many trending and popular series items each state holds and whether either list is in the
 * failed set.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.trakt.TraktDiscoveryState
import com.bririro.feature.catalog.presentation.vod.VodBrowseDefaults
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class SeriesDiscoveryStateCollector(private val viewModel: SeriesViewModel) : FlowCollector<TraktDiscoveryState> {
    override suspend fun emit(value: TraktDiscoveryState) {
        // MutableStateFlow.update retries the copy against the latest state, so other writers to
        // _uiState are not overwritten. The lambda may run more than once.
        viewModel._uiState.update {
            it.copy(
                traktTrendingCount = value.items(VodBrowseDefaults.TRAKT_TRENDING_SERIES).size,
                traktPopularCount = value.items(VodBrowseDefaults.TRAKT_POPULAR_SERIES).size,
                traktTrendingUnavailable = VodBrowseDefaults.TRAKT_TRENDING_SERIES in value.failed,
                traktPopularUnavailable = VodBrowseDefaults.TRAKT_POPULAR_SERIES in value.failed
            )
        }
    }
}
