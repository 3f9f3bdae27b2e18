/*
 * Collector that replaces the category list in the series UI state with each emitted list and
 * leaves every other field unchanged.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Category
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class CategoriesUpdate(
    private val viewModel: SeriesViewModel
) : FlowCollector<List<Category>> {
    override suspend fun emit(categories: List<Category>) {
        viewModel._uiState.update { it.copy(categories = categories) }
    }
}
