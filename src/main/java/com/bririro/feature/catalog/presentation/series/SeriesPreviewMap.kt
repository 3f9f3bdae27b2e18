/*
 * Wraps the repository's category preview rows as a cold flow of PreviewLoadResult: each
 * collection subscribes to the rows and passes every map to a SeriesPreviewMapCollector, which
 * converts and forwards it.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series
import kotlinx.coroutines.flow.Flow

internal class SeriesPreviewMap(
    private val categoryPreviewRows: Flow<Map<Long, List<Series>>>,
    private val categoryIds: List<Long>,
    private val params: SeriesCatalogParams,
    private val batchSize: Int,
    private val model: SeriesViewModel
) : Flow<SeriesViewModel.PreviewLoadResult> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<SeriesViewModel.PreviewLoadResult>) {
        categoryPreviewRows.collect(SeriesPreviewMapCollector(collector, categoryIds, params, batchSize, model))
    }
}
