/*
 * Applies each preview load result to the view model's UI state and decides whether the selected
 * category survives the new snapshot. It reads the reorder flag, the selection and the search
 * query from the view model before a single update copies in the snapshot's catalog fields. When
 * the selection is dropped, the selected-category paging fields are reset; otherwise they are
 * carried over from the current state.
 */
package com.bririro.feature.catalog.presentation.series

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class PreviewResultCollector(
    private val viewModel: SeriesViewModel,
) : FlowCollector<SeriesViewModel.PreviewLoadResult> {
    override suspend fun emit(result: SeriesViewModel.PreviewLoadResult) {
        val snapshot = result.snapshot
        // In reorder mode the current filteredSeries list is kept by the update below; otherwise
        // it is cleared.
        val reorderMode = viewModel._uiState.value.isReorderMode
        val currentSelection = viewModel._uiState.value.selectedCategory
        // A query of only whitespace counts as no search, so the selection must then match a known
        // category name.
        val searchActive = !viewModel._searchQuery.value.isBlank()
        // The selection survives a refresh while searching or while its category still exists somewhere.
        val selectionStillValid = searchActive || currentSelection == null || currentSelection in listOf(viewModel._uiState.value.categories.map { category -> category.name }).flatten().toSet() || currentSelection in snapshot.providerCategories.map { category -> category.name }.toSet() || currentSelection == viewModel._uiState.value.fullLibraryCategoryName || currentSelection in snapshot.categoryNames
        // For example, with a blank query and selection "Drama", the selection is kept only if
        // "Drama" is a current or snapshot category name or the full-library name; otherwise it
        // becomes null.
        val safeSelection = currentSelection.takeIf { selectionStillValid }
        // One update writes every field, so the snapshot, selection and paging values change
        // together, and each result clears isLoading and errorMessage.
        viewModel._uiState.update { current ->
            current.copy(
                grouped = snapshot.grouped,
                categoryNames = snapshot.categoryNames,
                categoryCounts = snapshot.categoryCounts,
                libraryCount = snapshot.libraryCount,
                providerCategories = snapshot.providerCategories,
                pinnedCategoryIds = snapshot.pinnedCategoryIds,
                selectedCategoryTotalCount = if (safeSelection == null) 0 else current.selectedCategoryTotalCount,
                selectedCategoryLoadedCount = if (safeSelection == null) 0 else current.selectedCategoryLoadedCount,
                selectedCategoryItems = if (safeSelection == null) emptyList() else current.selectedCategoryItems,
                canLoadMoreSelectedCategory = if (safeSelection == null) false else current.canLoadMoreSelectedCategory,
                selectedCategory = safeSelection,
                isLoading = false,
                isLoadingPreviewRows = result.isLoadingPreviewRows,
                hasMorePreviewRows = result.hasMorePreviewRows,
                filteredSeries = if (reorderMode) current.filteredSeries else emptyList(),
                errorMessage = null,
            )
        }
    }
}
