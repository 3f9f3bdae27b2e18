/*
 * Writes each emitted favorite count into the view model's UI state, replacing the previous count.
 */
package com.bririro.feature.catalog.presentation.series

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

private class FavoriteCountCollector(
    private val viewModel: SeriesViewModel
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        viewModel._uiState.update { it.copy(favoriteCount = value) }
    }
}
