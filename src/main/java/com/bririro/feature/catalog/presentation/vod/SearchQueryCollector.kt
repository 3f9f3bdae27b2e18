/*
 * The emitted provider id is ignored; each emission resets portal search first, then re-runs the
 * current query: portal-style queries restart portal search, and other non-blank queries complete
 * browse data.
 */
package com.bririro.feature.catalog.presentation.vod

import kotlinx.coroutines.flow.FlowCollector

class SearchQueryCollector(
    private val viewModel: VodViewModel
) : FlowCollector<Long?> {

    override suspend fun emit(activeProviderId: Long?) {
        viewModel.resetPortalSearch()
        if (viewModel.isPortalSearchQuery(viewModel.searchQuery.value)) {
            viewModel.startPortalSearch(viewModel.searchQuery.value)
        } else if (viewModel.searchQuery.value.isNotBlank()) {
            viewModel.ensureCompleteForBrowseOperation()
        }
    }
}
