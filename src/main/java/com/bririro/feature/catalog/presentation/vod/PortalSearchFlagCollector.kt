/*
 * Reacts to a loading flag. While loading with a portal-style query, it starts a portal search;
 * otherwise it resets portal search.
 */
package com.bririro.feature.catalog.presentation.vod

import kotlinx.coroutines.flow.FlowCollector

class PortalSearchFlagCollector(
    private val viewModel: VodViewModel
) : FlowCollector<Boolean> {

    override suspend fun emit(isLoading: Boolean) {
        if (isLoading && viewModel.isPortalSearchQuery(viewModel.searchQuery.value)) {
            viewModel.startPortalSearch(viewModel.searchQuery.value)
        } else {
            viewModel.resetPortalSearch()
            // Browse data is completed only after loading ends and the query is non-blank.
            if (!isLoading && viewModel.searchQuery.value.isNotBlank()) {
                viewModel.ensureCompleteForBrowseOperation()
            }
        }
    }
}
