/*
 * Merges the chosen browse selection, the loaded dependencies and the provider's id into one
 * SelectedSeriesCategoryRequest. The selection supplies the user's choices, and the dependencies
 * supply favorites, history, categories, hidden ids and Trakt state, so both must be assembled
 * before this is called.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.LegacyProvider

private class SeriesCategoryRequestBuilder(
    private val provider: LegacyProvider
) {
    /**
     * The provider is fixed at construction, so one builder always targets the same provider id;
     * the selection's query becomes searchQuery in the request.
     */
    suspend operator fun invoke(
        dependencies: SeriesCategorySelectionDependencies,
        selection: SelectedSeriesBrowseSelection
    ): SelectedSeriesCategoryRequest = SelectedSeriesCategoryRequest(
        providerId = provider.id,
        selectedCategory = selection.selectedCategory,
        loadLimit = selection.loadLimit,
        searchQuery = selection.query,
        filterType = selection.filterType,
        sortBy = selection.sortBy,
        allFavorites = dependencies.allFavorites,
        history = dependencies.history,
        customCategories = dependencies.customCategories,
        providerCategories = dependencies.providerCategories,
        hiddenCategoryIds = dependencies.hiddenCategoryIds,
        traktAccountState = dependencies.traktAccountState,
        traktWatchlistState = dependencies.traktWatchlistState,
        traktDiscoveryState = dependencies.traktDiscoveryState
    )
}
