/*
 * Exposes the selected category name from a MoviesUiState flow. Each collect subscribes to the
 * source anew through a SelectedCategoryNameCollector.
 */
package com.bririro.feature.catalog.presentation.movies

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SelectedCategoryNameFlow(
    private val source: Flow<MoviesUiState>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(SelectedCategoryNameCollector(collector))
    }
}
