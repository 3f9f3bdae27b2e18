/*
 * Builds SeriesCatalogParams by copying each field from SeriesCatalogDependencies. It adds the id
 * of the provider fixed at construction and the selected category id passed on each call.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.LegacyProvider

internal class SeriesCatalogParamsFactory(
    private val activeProvider: LegacyProvider,
) {
    /**
     * Called as factory(dependencies, id), and the return type is inferred as SeriesCatalogParams.
     * The provider object stays the same for the whole life of the factory instance.
     */
    operator fun invoke(
        dependencies: SeriesCatalogDependencies,
        selectedCategoryId: String,
    ) = SeriesCatalogParams(
        activeProviderId = activeProvider.id,
        allFavorites = dependencies.allFavorites,
        customCategories = dependencies.customCategories,
        providerCategories = dependencies.providerCategories,
        providerCategoryCounts = dependencies.providerCategoryCounts,
        libraryCount = dependencies.libraryCount,
        hiddenCategoryIds = dependencies.hiddenCategoryIds,
        pinnedCategoryIds = dependencies.pinnedCategoryIds,
        categorySortMode = dependencies.categorySortMode,
        selectedCategoryId = selectedCategoryId,
    )
}
