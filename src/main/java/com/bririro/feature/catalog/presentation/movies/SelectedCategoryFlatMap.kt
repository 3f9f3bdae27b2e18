/*
 * Handles each selected-category request by running one load inside a cold, single-value flow and
 * forwarding its snapshot to the outer collector.
 */
package com.bririro.feature.catalog.presentation.movies

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

class SelectedCategoryFlatMap(
    private val viewModel: MoviesViewModel
) : suspend (FlowCollector<Any?>, SelectedMovieCategoryRequest) -> Unit {
    override suspend operator fun invoke(collector: FlowCollector<Any?>, request: SelectedMovieCategoryRequest) {
        // The load starts only when emitAll collects this flow, so creating the flow does no work.
        val flow = flow(SelectedCategorySnapshotBlock(viewModel, request))
        collector.emitAll(flow)
    }
}
