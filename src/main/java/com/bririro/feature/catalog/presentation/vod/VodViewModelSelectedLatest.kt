/*
 * Selects the data stream for the chosen category from eight positional inputs and forwards all
 * its snapshots to the collector. A portal search, or a missing provider or category, produces one
 * fixed snapshot. Otherwise the category's items, its hydration state and the provider's recently
 * watched list are combined. selectedVodTransform then shapes them using the current filter, sort,
 * query and page.
 */
package com.bririro.feature.catalog.presentation.vod

import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.LibraryFilterType
import com.bririro.domain.model.LibrarySortBy
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun VodViewModel.emitSelectedLatest(
    collector: FlowCollector<Any?>,
    value: Array<out Any?>
) {
    val provider = value[0] as LegacyProvider?
    val selectedCategoryId = value[1] as Long?
    val catalogSnapshot = value[2] as UnifiedVodCatalogSnapshot
    val page = value[3] as Int
    val searchQuery = value[4] as String
    val isSearching = value[5] as Boolean
    val filterType = value[6] as LibraryFilterType
    val sortBy = value[7] as LibrarySortBy
    // The category is null when the id is null or is not among the loaded catalog rows, which
    // leads to an empty snapshot below.
    val selectedCategory = catalogSnapshot.rows.firstOrNull { it.category.id == selectedCategoryId }?.category
    val selectedSnapshot = if (isPortalVodSearchQuery(provider?.type, isSearching, searchQuery)) {
        // During a portal search only the category is kept, so no category items or hydration are
        // observed.
        flowOf(SelectedVodSnapshot(category = selectedCategory))
    } else {
        if (provider == null || selectedCategory == null) {
            flowOf(SelectedVodSnapshot())
        } else {
            combine(
                vodRepository.getCategoryItems(provider.id, selectedCategory.id),
                vodRepository.observeHydration(provider.id, selectedCategory.id),
                playbackHistoryRepository.getRecentlyWatchedByProvider(provider.id, 500),
                selectedVodTransform(
                    this,
                    filterType,
                    sortBy,
                    searchQuery,
                    selectedCategory,
                    page
                )
            )
        }
    }
    collector.emitAll(selectedSnapshot)
}
