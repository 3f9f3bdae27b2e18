/*
 * Merges eight source flows into one MovieCatalogDependencies stream: whenever any source emits,
 * once every source has emitted at least once, the latest values are read by position from the
 * combined array, cast to their expected types and packaged. Provider categories first go through
 * the hidden-category and sort-mode preferences. For Stalker portal providers they are then
 * narrowed against the view model's visible provider categories. The file-level suppression is
 * what allows the call to the coroutines library's internal combineInternal, which uses
 * MovieDependenciesArrayFactory to allocate the buffer of latest values.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Category
import com.bririro.domain.model.CategorySortMode
import com.bririro.domain.model.Favorite
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.ProviderType
import com.bririro.domain.policy.applyProviderCategoryDisplayPreferences
import com.bririro.feature.catalog.presentation.vod.keepNonProviderWideCategoriesOrAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

class MovieDependenciesFlow(
    private val flows: Array<Flow<*>>,
    private val provider: LegacyProvider,
    private val moviesViewModel: MoviesViewModel
) : Flow<MovieCatalogDependencies> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<MovieCatalogDependencies>) {
        // Each index has a fixed meaning, so the caller must pass the flows in exactly the order
        // read below. A mismatch either throws on the Int or CategorySortMode casts or silently
        // mislabels the generic collections, whose element types are not checked at runtime.
        collector.combineInternal(flows, MovieDependenciesArrayFactory(flows)) { values ->
            val allFavorites = values[0] as List<Favorite>
            val fetchedCats = values[1] as List<Category>
            val providerCats = values[2] as List<Category>
            val categoryCounts = values[3] as Map<Long, Int>
            val libraryCount = values[4] as Int
            val hiddenCategoryIds = values[5] as Set<Long>
            val categorySortMode = values[6] as CategorySortMode
            val pinnedCategoryIds = values[7] as Set<Long>

            val processedProviderCats = applyProviderCategoryDisplayPreferences(
                categories = providerCats,
                hiddenCategoryIds = hiddenCategoryIds,
                sortMode = categorySortMode
            )

            // visibleProviderCategories() is read afresh on each combination, so a change to it
            // alone never triggers a new emission; it only takes effect the next time one of the
            // eight sources emits.
            val protectedProviderCats = if (provider.type == ProviderType.STALKER_PORTAL) {
                keepNonProviderWideCategoriesOrAll(processedProviderCats, moviesViewModel.visibleProviderCategories())
            } else {
                processedProviderCats
            }

            // The hidden ids and sort mode are passed on together with the categories built from
            // them, so downstream code sees the same preferences that shaped providerCats.
            emit(
                MovieCatalogDependencies(
                    allFavorites = allFavorites,
                    fetchedCats = fetchedCats,
                    providerCats = protectedProviderCats,
                    categoryCounts = categoryCounts,
                    libraryCount = libraryCount,
                    hiddenCategoryIds = hiddenCategoryIds,
                    pinnedCategoryIds = pinnedCategoryIds,
                    categorySortMode = categorySortMode
                )
            )
        }
    }
}
