/*
 * Writes each loaded category snapshot into the view model's UI state, replacing the series list
 * and its paging counts.
 */
package com.bririro.feature.catalog.presentation.series

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Applies each loaded category snapshot to the series UI state. */
class SeriesUiStateCollector(private val viewModel: SeriesViewModel) : FlowCollector<SelectedSeriesCategorySnapshot> {

    override suspend fun emit(snapshot: SelectedSeriesCategorySnapshot) {
        // update reapplies the lambda if the state changed meanwhile, keeping unrelated fields
        // current.
        viewModel._uiState.update {
            // && binds tighter than ||. Example: if the snapshot is not loading and the initial
            // request is in flight, empty items give true and three items give false.
            it.copy(
                series = snapshot.items,
                loadedCategoryItemCount = snapshot.loadedCount,
                totalCategoryItemCount = snapshot.totalCount,
                canLoadMoreCategoryItems = snapshot.canLoadMore,
                isLoading = snapshot.isLoading || viewModel.initialRemoteRequestInFlight && snapshot.items.isEmpty(),
            )
        }
    }
}
