/*
 * Turns each category-to-series map into one PreviewLoadResult carrying the view model's catalog
 * snapshot and emits it downstream.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series

/**
 * Flow mapping collector for category preview rows.
 */
internal class SeriesPreviewMapCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<SeriesViewModel.PreviewLoadResult>,
    private val categoryIds: List<Long>,
    private val params: SeriesCatalogParams,
    private val batchSize: Int,
    private val model: SeriesViewModel
) : kotlinx.coroutines.flow.FlowCollector<Map<Long, List<Series>>> {
    override suspend fun emit(value: Map<Long, List<Series>>) {
        // Rows count as still loading until a requested category has series; for example, {7: []}
        // for ids [7, 9] counts as empty.
        val nextIsEmpty = categoryIds.none { categoryId -> value[categoryId].orEmpty().isNotEmpty() }
        // More rows remain when the provider has categories beyond the first batch.
        val nextHasMore = params.providerCategories.size > batchSize
        collector.emit(
            SeriesViewModel.PreviewLoadResult(
                snapshot = model.buildPreviewCatalog(params, value),
                isLoadingPreviewRows = nextIsEmpty,
                hasMorePreviewRows = nextHasMore
            )
        )
    }
}
