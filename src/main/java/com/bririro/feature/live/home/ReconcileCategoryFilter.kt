package com.bririro.feature.live.home

import kotlinx.coroutines.flow.update

internal fun HomeViewModel.reconcileCategoryFilter(categories: List<String>) {
    // Active filter matches case-insensitively, but the search-query fallback needs an exact
    // match; with neither, the filter becomes null.
    _uiState.update { state ->
        // Keep the active filter while it still exists, otherwise fall back to a category matching the search query.
        val activeCategoryFilter = state.activeCategoryFilter
            ?.takeIf { current -> categories.any { it.equals(current, ignoreCase = true) } }
            ?: categories.firstOrNull { it == state.categorySearchQuery }
        state.copy(
            savedCategoryFilters = categories,
            activeCategoryFilter = activeCategoryFilter
        )
    }
}
