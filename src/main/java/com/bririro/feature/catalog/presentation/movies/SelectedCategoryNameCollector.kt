/*
 * Maps each MoviesUiState to its selected category name. When no category is selected it sends an
 * empty string, so downstream never receives null.
 */
package com.bririro.feature.catalog.presentation.movies

import kotlinx.coroutines.flow.FlowCollector

class SelectedCategoryNameCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<MoviesUiState> {
    override suspend fun emit(value: MoviesUiState) {
        downstream.emit(value.selectedCategory.orEmpty())
    }
}
