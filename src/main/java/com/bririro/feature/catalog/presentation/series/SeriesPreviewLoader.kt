/*
 * Emits exactly one preview result. It is built from the given params with an empty map as the
 * second argument, and both boolean flags are false.
 */
package com.bririro.feature.catalog.presentation.series

import kotlinx.coroutines.flow.FlowCollector

internal class SeriesPreviewLoader(
    private val viewModel: SeriesViewModel,
    private val params: SeriesCatalogParams,
) {
    suspend fun load(collector: FlowCollector<SeriesViewModel.PreviewLoadResult>) {
        val catalog = viewModel.buildPreviewCatalog(params, emptyMap())
        collector.emit(
            SeriesViewModel.PreviewLoadResult(
                catalog,
                false,
                false,
            ),
        )
    }
}
