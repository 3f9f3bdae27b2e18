/*
 * Runs one series browse request as a flow body. It first decides whether duplicate handling
 * applies, may then ask for complete hydration of the selected category, may load that category
 * for Xtream Codes providers, and finally emits a single paged result.
 */
package com.bririro.data.repository

import com.bririro.domain.model.LibraryBrowseQuery
import com.bririro.domain.model.LibraryFilterType
import com.bririro.domain.model.LibrarySortBy
import com.bririro.domain.model.PagedResult
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.Series
import com.bririro.domain.model.VodCategoryHydrationRequest
import com.bririro.domain.model.VodDuplicateHandlingMode

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

private class SeriesBrowseFlowBlock(
    private val query: LibraryBrowseQuery,
    private val impl: SeriesRepositoryImpl
) : suspend (FlowCollector<PagedResult<Series>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<PagedResult<Series>>) {
        val normalizedQuery = query.searchQuery.trim()
        // The stored mode matters only when the search is short or empty, the filter is ALL and
        // the sort is LIBRARY. For example, search "a" with SHOW_ALL gives false, and any longer
        // search gives true.
        val duplicateHandlingEnabled = if (
            normalizedQuery.length < 2 &&
            query.filterBy.type == LibraryFilterType.ALL &&
            query.sortBy == LibrarySortBy.LIBRARY
        ) {
            impl.preferencesRepository.vodDuplicateHandlingMode.first() != VodDuplicateHandlingMode.SHOW_ALL
        } else {
            true
        }
        if (duplicateHandlingEnabled) {
            query.categoryId?.let { categoryId ->
                impl.requestCategoryHydration(query.providerId, categoryId, VodCategoryHydrationRequest.COMPLETE)
            }
        }
        // Category loading is skipped once the trimmed search has two or more characters.
        query.categoryId?.takeIf { normalizedQuery.length < 2 }?.let { categoryId ->
            val provider = impl.loadCompatibilityProvider(query.providerId)
            if (provider?.type == ProviderType.XTREAM_CODES) {
                impl.ensureXtreamCategoryLoaded(query.providerId, categoryId, impl.browseFetchLimit(query))
            }
        }
        collector.emit(impl.fetchSeriesBrowseResult(query))
    }
}
