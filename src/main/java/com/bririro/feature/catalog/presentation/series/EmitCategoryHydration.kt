package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.VodCategoryHydration
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

// Emits the hydration state for the category/source pair, or null when either id is missing.
internal suspend fun FlowCollector<VodCategoryHydration?>.emitCategoryHydration(
    viewModel: SeriesViewModel,
    pair: Pair<Long?, Long?>,
) {
    val (categoryId, sourceId) = pair
    // A missing id yields a one-item flow of null, so the collector still receives a value instead
    // of nothing.
    val hydrationFlow = if (categoryId == null || sourceId == null) {
        flowOf(null)
    } else {
        viewModel.seriesRepository.observeCategoryHydration(sourceId, categoryId)
    }
    emitAll(hydrationFlow)
}
