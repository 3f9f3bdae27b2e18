/*
 * Applies a four-flag list to the view model's UI state. Index 0 sets watchlist visibility, 1
 * popular availability, 2 trending availability and 3 popular visibility. If the current selection
 * is the trending or popular Trakt row and that row's flag is now false, the selection and all its
 * paging and loading fields are reset.
 */
package com.bririro.feature.catalog.presentation.series

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class SeriesSelectionCollector(private val viewModel: SeriesViewModel) : FlowCollector<List<Boolean>> {
    override suspend fun emit(value: List<Boolean>) {
        // The list needs at least four entries, or indexing throws IndexOutOfBoundsException.
        val trending = value[2]
        val popular = value[3]
        viewModel._uiState.update { state ->
            val selectedCategory = state.selectedCategory
            // Drop the selection when the Trakt row it points to has been switched off.
            val hideSelection = if (selectedCategory == "__trakt_trending_series__") {
                !trending
            } else {
                // Example: the popular row is selected and value[3] is false, so hideSelection is
                // true. Any other category keeps its selection whatever the flags are.
                selectedCategory == "__trakt_popular_series__" && !popular
            }
            // When hiding, counts go to 0, items are emptied and the loading flags turn false, so
            // no stale page or spinner stays behind for a row that is gone.
            state.copy(
                isTraktWatchlistVisible = value[0],
                isTraktPopularAvailable = value[1],
                isTraktTrendingAvailable = trending,
                isTraktPopularVisible = popular,
                selectedCategory = if (hideSelection) null else state.selectedCategory,
                selectedCategoryItems = if (hideSelection) emptyList() else state.selectedCategoryItems,
                selectedCategoryLoadedCount = if (hideSelection) 0 else state.selectedCategoryLoadedCount,
                selectedCategoryTotalCount = if (hideSelection) 0 else state.selectedCategoryTotalCount,
                canLoadMoreSelectedCategory = if (hideSelection) false else state.canLoadMoreSelectedCategory,
                isLoadingSelectedCategory = if (hideSelection) false else state.isLoadingSelectedCategory,
                isLoadingMoreSelectedCategory = if (hideSelection) false else state.isLoadingMoreSelectedCategory,
            )
        }
    }
}
