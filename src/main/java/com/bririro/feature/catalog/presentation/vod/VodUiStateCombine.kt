/*
 * Builds a VodUiState from the latest value of each given flow, reading eleven values by position.
 * combine emits only after every flow has emitted once, then again on each new value. Values are
 * cast by index, so the array must hold these in order: provider, catalog snapshot, selected
 * snapshot, portal search snapshot, stored view mode, initial-load flag, search-expanded flag,
 * searching flag, query, filter type and sort. A different order makes a cast throw. Loading,
 * paging and portal-search flags are derived here from those values.
 */
package com.bririro.feature.catalog.presentation.vod

import com.bririro.domain.model.CatalogLayout
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.LibraryFilterType
import com.bririro.domain.model.LibrarySortBy
import com.bririro.domain.model.VodViewMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

// Combines provider, catalog, selection, portal search and browse settings into one VodUiState.
internal class VodUiStateCombine(
    private val flows: Array<out Flow<Any?>>
) : Flow<VodUiState> {
    /**
     * Each collector starts its own combine, so the input flows are collected once per collector.
     */
    override suspend fun collect(collector: FlowCollector<VodUiState>) {
        combine(*flows) { values ->
            val provider = values[0] as LegacyProvider?
            val catalogSnapshot = values[1] as UnifiedVodCatalogSnapshot
            val selectedSnapshot = values[2] as SelectedVodSnapshot
            val rawPortalSearchSnapshot = values[3] as PortalVodSearchSnapshot
            // A search result from another provider is discarded.
            val portalSearchSnapshot = if (portalVodSearchBelongsToProvider(rawPortalSearchSnapshot.providerId, provider?.id)) {
                rawPortalSearchSnapshot
            } else {
                PortalVodSearchSnapshot()
            }
            val viewModeStorage = values[4] as String?
            val hasCompletedInitialCatalogLoad = values[5] as Boolean
            val isSearchExpanded = values[6] as Boolean
            val isSearching = values[7] as Boolean
            val searchQuery = values[8] as String
            val filterType = values[9] as LibraryFilterType
            val sortBy = values[10] as LibrarySortBy

            // When portal search applies, isAwaitingFullCategory below is forced false.
            val isPortalSearch = isPortalVodSearchQuery(provider?.type, isSearching, searchQuery)
            // False only for a blank query with filter ALL and sort LIBRARY; any other query,
            // filter or sort counts as refining the list.
            val hasQueryOrFilter = !(searchQuery.isBlank() &&
                filterType == LibraryFilterType.ALL &&
                sortBy == LibrarySortBy.LIBRARY)
            // Searching, filtering or sorting a category needs it fully hydrated first.
            val isAwaitingFullCategory = !isPortalSearch &&
                selectedSnapshot.category != null &&
                hasQueryOrFilter &&
                selectedSnapshot.hydration?.isComplete != true

            // More can load while fewer items are held than the local total, such as 40 of 100, or
            // while hydration reports more remote pages. Without hydration only the local count
            // decides.
            val canLoadMore = selectedSnapshot.items.size < selectedSnapshot.localTotal ||
                selectedSnapshot.hydration?.hasMoreRemote == true
            val isCategoryLoading = selectedSnapshot.hydration?.isInitialLoading == true || isAwaitingFullCategory
            val isPageAppending = selectedSnapshot.hydration?.isAppending == true

            val canLoadMorePortalSearch = isPortalSearch && portalSearchSnapshot.hasMore
            // Loading with no results yet is a first-page search; loading with results already
            // shown, below, is a further page.
            val isPortalSearching = isPortalSearch && portalSearchSnapshot.isLoading && portalSearchSnapshot.items.isEmpty()
            val isLoadingMorePortalSearch = isPortalSearch && portalSearchSnapshot.isLoading &&
                portalSearchSnapshot.items.isNotEmpty()
            val portalSearchError = if (isPortalSearch) portalSearchSnapshot.error else null
            // Layout stays pending until a provider exists and its layout is known.
            val isCatalogLayoutPending = provider == null || provider.catalogLayout == CatalogLayout.UNKNOWN

            // Arguments are positional, so their order must match the VodUiState constructor; page
            // size falls back to 0 when there is no hydration.
            VodUiState(
                provider,
                catalogSnapshot.rows,
                catalogSnapshot.totalCategoryCount,
                selectedSnapshot.category,
                selectedSnapshot.items,
                selectedSnapshot.items.size,
                selectedSnapshot.localTotal,
                selectedSnapshot.hydration?.pageSize ?: 0,
                canLoadMore,
                isCategoryLoading,
                isPageAppending,
                isSearchExpanded,
                isSearching,
                hasCompletedInitialCatalogLoad,
                searchQuery,
                filterType,
                sortBy,
                VodViewMode.fromStorage(viewModeStorage),
                isPortalSearch,
                portalSearchSnapshot.items,
                portalSearchSnapshot.totalCount,
                portalSearchSnapshot.pageSize,
                canLoadMorePortalSearch,
                isPortalSearching,
                isLoadingMorePortalSearch,
                portalSearchError,
                isCatalogLayoutPending
            )
        }.collect(collector)
    }
}
