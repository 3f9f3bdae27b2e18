/*
 * Flow body that loads the items for its stored request through
 * MoviesViewModel.loadSelectedCategoryItems. It emits the resulting snapshot exactly once, after
 * which the flow completes.
 */
package com.bririro.feature.catalog.presentation.movies

import kotlinx.coroutines.flow.FlowCollector

class SelectedCategorySnapshotBlock(
    private val viewModel: MoviesViewModel,
    private val request: SelectedMovieCategoryRequest
) : suspend (FlowCollector<SelectedMovieCategorySnapshot>) -> Unit {
    override suspend operator fun invoke(collector: FlowCollector<SelectedMovieCategorySnapshot>) {
        collector.emit(viewModel.loadSelectedCategoryItems(request))
    }
}
