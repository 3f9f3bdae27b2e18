/*
 * Writes each loaded snapshot into the view model's UI state, replacing the movie list, the loaded
 * and total counts, and the load-more flag.
 */
package com.bririro.feature.catalog.presentation.movies

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class SelectedCategorySnapshotCollector(
    private val viewModel: MoviesViewModel
) : FlowCollector<SelectedMovieCategorySnapshot> {
    override suspend fun emit(value: SelectedMovieCategorySnapshot) {
        // update reapplies the lambda if another writer changed _uiState concurrently, so the copy
        // always starts from the latest state.
        viewModel._uiState.update {
            // Loading stays true while the first remote request is still in flight and no items
            // have arrived. For example, isLoading false, request in flight and an empty list
            // together still show loading.
            it.copy(
                movies = value.items,
                movieViewportTotalLoadedCount = value.loadedCount,
                movieViewportTotalCount = value.totalCount,
                hasMoreMovies = value.canLoadMore,
                isSelectedCategoryLoading = value.isLoading || (viewModel.initialRemoteRequestInFlight && value.items.isEmpty())
            )
        }
    }
}
