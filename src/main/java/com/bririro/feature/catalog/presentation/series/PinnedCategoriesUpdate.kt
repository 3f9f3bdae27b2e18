/*
 * Collector that stores each emitted set of pinned category ids in the series UI state, replacing
 * the previous set.
 */
package com.bririro.feature.catalog.presentation.series

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

private class PinnedCategoriesUpdate(
    private val viewModel: SeriesViewModel
) : FlowCollector<Set<Long>> {
    override suspend fun emit(pinnedIds: Set<Long>) {
        viewModel._uiState.update { it.copy(pinnedCategoryIds = pinnedIds) }
    }
}
