/*
 * Collector that writes each emitted set of unlocked category ids into the series UI state,
 * replacing the set held before.
 */
package com.bririro.feature.catalog.presentation.series

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

private class UnlockedCategoriesUpdate(
    private val viewModel: SeriesViewModel
) : FlowCollector<Set<Long>> {
    override suspend fun emit(unlockedIds: Set<Long>) {
        viewModel._uiState.update { it.copy(unlockedCategoryIds = unlockedIds) }
    }
}
