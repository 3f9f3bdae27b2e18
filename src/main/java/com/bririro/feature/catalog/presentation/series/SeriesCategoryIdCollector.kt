package com.bririro.feature.catalog.presentation.series

import kotlinx.coroutines.flow.FlowCollector

// Maps each state to the id of the provider category whose name matches the selected category.
internal class SeriesCategoryIdCollector(
    private val collector: FlowCollector<Long?>,
) : FlowCollector<SeriesUiState> {
    override suspend fun emit(value: SeriesUiState) {
        // The first name match wins when names repeat; no match or an empty list emits null.
        val categoryId = value.providerCategories.firstOrNull { it.name == value.selectedCategory }?.id
        collector.emit(categoryId)
    }
}
