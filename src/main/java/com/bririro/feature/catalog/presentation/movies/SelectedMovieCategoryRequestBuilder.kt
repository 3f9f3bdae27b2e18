/*
 * Builds a SelectedMovieCategoryRequest for the provider fixed at construction. It takes the
 * browse fields from the selection and the favorites, categories, hidden ids and Trakt states from
 * the dependencies.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.LegacyProvider

internal class SelectedMovieCategoryRequestBuilder(
    private val provider: LegacyProvider
) {
    suspend operator fun invoke(
        dependencies: MovieCategorySelectionDependencies,
        selection: SelectedMovieBrowseSelection
    ): SelectedMovieCategoryRequest {
        // hasProviderCategories is true only when the matched category's count is above 0. For
        // example, counts {7=3} and a matching category with id 7 give true. No match, a count of
        // 0 or a missing count gives false.
        return SelectedMovieCategoryRequest(
            providerId = provider.id,
            selectedCategory = selection.selectedCategory,
            loadLimit = selection.loadLimit,
            query = selection.query,
            filterType = selection.filterType,
            sortBy = selection.sortBy,
            allFavorites = dependencies.allFavorites,
            customCategories = dependencies.customCategories,
            providerCategories = dependencies.providerCategories,
            // Only the first provider category with the selected name is checked for items.
            hasProviderCategories = dependencies.providerCategories
                .firstOrNull { category -> category.name == selection.selectedCategory }
                ?.let { category -> (dependencies.providerCategoryCounts[category.id] ?: 0) > 0 }
                ?: false,
            hiddenCategoryIds = dependencies.hiddenCategoryIds,
            traktAccountState = dependencies.traktAccountState,
            traktWatchlistState = dependencies.traktWatchlistState,
            traktDiscoveryState = dependencies.traktDiscoveryState
        )
    }
}
