/*
 * Writes each emitted unwatched count into the series detail UI state and leaves every other field
 * unchanged through copy.
 */
package com.bririro.feature.catalog.presentation.series

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class UnwatchedCountCollector(
    private val viewModel: SeriesDetailViewModel
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        viewModel._uiState.update {
            it.copy(unwatchedCount = value)
        }
    }
}
