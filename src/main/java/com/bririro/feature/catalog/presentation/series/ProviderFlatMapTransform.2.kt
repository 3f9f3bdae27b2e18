/*
 * For each provider emitted upstream, records it as the view model's active provider and switches
 * to a combined stream of that provider's series catalog inputs. Eight repository and preference
 * flows are merged into SeriesCatalogDependencies, which is combined with the browse search query
 * through ProviderSearchCombiner and deduplicated by ProviderDistinctKey before being emitted as
 * SeriesCatalogParams. An emission from any of the eight sources rebuilds the dependencies.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.CategorySortMode
import com.bririro.domain.model.Category
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Favorite
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.ProviderType
import com.bririro.domain.policy.applyProviderCategoryDisplayPreferences
import com.bririro.feature.catalog.presentation.vod.keepNonProviderWideCategoriesOrAll
import kotlinx.coroutines.flow.*

internal class ProviderFlatMapTransform(
    private val viewModel: SeriesViewModel,
) : suspend (FlowCollector<SeriesCatalogParams>, LegacyProvider) -> Unit {
    override suspend fun invoke(collector: FlowCollector<SeriesCatalogParams>, provider: LegacyProvider) {
        // Set before emitAll, which suspends for as long as the combined flow is collected.
        viewModel.activeProviderId = provider.id
        // The combine lambda receives values as an array in argument order, so each index cast
        // below must match its flow's position: 0 favorites, 1 custom categories, 2 categories, 3
        // counts, 4 library count, 5 hidden ids, 6 sort mode, 7 pinned ids.
        collector.emitAll(
            combine(
                viewModel.favoriteRepository.getAllFavorites(provider.id, ContentType.SERIES),
                viewModel.getCustomCategories(provider.id, ContentType.SERIES),
                viewModel.seriesRepository.getCategories(provider.id),
                viewModel.seriesRepository.getCategoryItemCounts(provider.id),
                viewModel.seriesRepository.getLibraryCount(provider.id),
                viewModel.preferencesRepository.getHiddenCategoryIds(provider.id, ContentType.SERIES),
                viewModel.preferencesRepository.getCategorySortMode(provider.id, ContentType.SERIES),
                viewModel.preferencesRepository.getPinnedCategoryIds(provider.id, ContentType.SERIES),
            ) { values ->
                val catalogCategories = applyProviderCategoryDisplayPreferences(
                    categories = values[2] as List<Category>,
                    hiddenCategoryIds = values[5] as Set<Long>,
                    sortMode = values[6] as CategorySortMode,
                )
                // Stalker portals expose provider-wide categories that are hidden when others exist.
                val visibleCategories = if (provider.type == ProviderType.STALKER_PORTAL) {
                    catalogCategories.keepNonProviderWideCategoriesOrAll(visibleProviderCategoriesPredicate(viewModel))
                } else {
                    catalogCategories
                }
                // Hidden ids and sort mode are passed on unchanged even though they were already
                // applied to the provider categories, and the counts map is not narrowed to the
                // visible categories.
                SeriesCatalogDependencies(
                    allFavorites = values[0] as List<Favorite>,
                    customCategories = values[1] as List<Category>,
                    providerCategories = visibleCategories,
                    providerCategoryCounts = values[3] as Map<Long, Int>,
                    libraryCount = values[4] as Int,
                    hiddenCategoryIds = values[5] as Set<Long>,
                    categorySortMode = values[6] as CategorySortMode,
                    pinnedCategoryIds = values[7] as Set<Long>,
                )
            }.combine(viewModel.searchQueryForBrowse, ProviderSearchCombiner(provider)).distinctUntilChangedBy(ProviderDistinctKey)
        )
    }
}
