/*
 * For each SeriesCatalogParams value, forwards the preview results that SeriesPreviewTransform
 * produces from the view model's preview batch size.
 */
package com.bririro.feature.catalog.presentation.series

import kotlinx.coroutines.flow.*

internal class SeriesParamsFlatMapTransform(
    private val viewModel: SeriesViewModel,
) : suspend (FlowCollector<SeriesViewModel.PreviewLoadResult>, SeriesCatalogParams) -> Unit {
    override suspend fun invoke(collector: FlowCollector<SeriesViewModel.PreviewLoadResult>, params: SeriesCatalogParams) {
        // transformLatest cancels the running SeriesPreviewTransform when a new batch size
        // arrives, so only the latest size keeps producing results.
        collector.emitAll(viewModel._previewBatchSize.transformLatest(SeriesPreviewTransform(params, viewModel)))
    }
}
