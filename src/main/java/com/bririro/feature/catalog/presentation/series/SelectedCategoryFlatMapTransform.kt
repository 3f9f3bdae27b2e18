package com.bririro.feature.catalog.presentation.series

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

/** Loads the items of the requested category and emits the resulting snapshot into the collector. */
class SelectedCategoryFlatMapTransform(private val viewModel: SeriesViewModel) {

    suspend operator fun invoke(
        collector: FlowCollector<SelectedSeriesCategorySnapshot>,
        request: SelectedSeriesCategoryRequest,
    ) {
        // Each request produces exactly one snapshot. The load starts only when emitAll collects
        // this flow.
        collector.emitAll(
            flow<SelectedSeriesCategorySnapshot> {
                emit(viewModel.loadSelectedCategoryItems(request))
            },
        )
    }
}
