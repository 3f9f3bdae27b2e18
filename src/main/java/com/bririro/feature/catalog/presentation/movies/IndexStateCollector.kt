/*
 * Writes each indexing progress value it receives into the view model's UI state, replacing the
 * previous one.
 */
package com.bririro.feature.catalog.presentation.movies

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class IndexStateCollector(private val viewModel: MoviesViewModel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        viewModel._uiState.update { it.copy(indexingProgress = value) }
    }
}
