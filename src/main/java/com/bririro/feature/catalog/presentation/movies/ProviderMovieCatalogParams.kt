/*
 * Builds the catalog params for one provider. It takes the provider's id and the caller's selected
 * category, and copies every other field directly from the collected dependencies.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.LegacyProvider

/**
 * Nothing is filtered or recomputed here, so counts, hidden or pinned ids and the sort mode reach
 * the catalog exactly as the dependencies hold them.
 */
internal fun providerMovieCatalogParams(
    provider: LegacyProvider,
    dependencies: MovieCatalogDependencies,
    selectedCategory: String
): MovieCatalogParams = MovieCatalogParams(
    providerId = provider.id,
    allFavorites = dependencies.allFavorites,
    customCategories = dependencies.customCategories,
    providerCategories = dependencies.providerCategories,
    providerCategoryCounts = dependencies.providerCategoryCounts,
    libraryCount = dependencies.libraryCount,
    hiddenCategoryIds = dependencies.hiddenCategoryIds,
    pinnedCategoryIds = dependencies.pinnedCategoryIds,
    categorySortMode = dependencies.categorySortMode,
    selectedCategory = selectedCategory
)
