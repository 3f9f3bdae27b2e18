/*
 * Applies each preview load result to the movies screen's UI state. The current state and search
 * query are read first to decide whether the selected category should be kept, and then the
 * snapshot's catalog data is written in one update. When the selection is dropped, every
 * per-category paging field is reset to empty or zero; when it is kept, those fields carry over
 * unchanged. If reorder mode is active, its working list is refreshed from the current filtered
 * movies; otherwise that list is cleared.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.feature.catalog.presentation.vod.traktCategoryTmdbIds
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class MoviesUiStateUpdater(
    private val moviesViewModel: MoviesViewModel
) : FlowCollector<MoviesViewModel.PreviewLoadResult> {
    override suspend fun emit(value: MoviesViewModel.PreviewLoadResult) {
        val snapshot = value.snapshot
        val currentState = moviesViewModel._uiState.value
        val reorderMode = currentState.isReorderMode
        // Search mode needs both a selected category and a non-blank query, so a query made only
        // of whitespace counts as browsing.
        val isSearchMode = currentState.selectedCategory != null && moviesViewModel._searchQuery.value.isNotBlank()
        // The selected category survives only while searching or while it still exists in the new catalog.
        val incomingSelectedCategory = if (currentState.selectedCategory != null) {
            // This is collected into a set so that the membership check below is a hash lookup
            // rather than a list scan.
            val incomingCategoryNames = snapshot.providerCategories.map { it.name }.toSet()
            // The full-library entry and a Trakt list are always kept. Any other selection is dropped
            // only when it appears in neither of the new catalog's name sources.
            val shouldClearSelectedCategory = !isSearchMode &&
                currentState.selectedCategory != currentState.fullLibraryCategoryName &&
                traktCategoryTmdbIds(currentState.selectedCategory, null, null) == null &&
                currentState.selectedCategory !in snapshot.categoryNames &&
                currentState.selectedCategory !in incomingCategoryNames
            if (shouldClearSelectedCategory) null else currentState.selectedCategory
        } else {
            null
        }
        // The keep-or-clear decision comes from the state read above, while the carried-over
        // paging fields come from the state at update time. For example, with "Action" selected,
        // an empty query and a snapshot whose names lack "Action", the items become empty, the
        // counts become 0 and canLoadMore becomes false.
        moviesViewModel._uiState.update { state ->
            state.copy(
                groupedCategories = snapshot.grouped,
                categoryNames = snapshot.categoryNames,
                categoryCounts = snapshot.categoryCounts,
                libraryCount = snapshot.libraryCount,
                isLoading = false,
                selectedCategory = incomingSelectedCategory,
                selectedCategoryItems = if (incomingSelectedCategory == null) emptyList() else state.selectedCategoryItems,
                selectedCategoryLoadedCount = if (incomingSelectedCategory == null) 0 else state.selectedCategoryLoadedCount,
                selectedCategoryTotalCount = if (incomingSelectedCategory == null) 0 else state.selectedCategoryTotalCount,
                canLoadMoreSelectedCategory = if (incomingSelectedCategory == null) false else state.canLoadMoreSelectedCategory,
                isLoadingPreviewRows = value.isLoadingPreviewRows,
                hasMorePreviewRows = value.hasMorePreviewRows,
                providerCategories = snapshot.providerCategories,
                pinnedCategoryIds = snapshot.pinnedCategoryIds,
                reorderMovies = if (reorderMode) state.filteredMovies else emptyList()
            )
        }
    }
}
