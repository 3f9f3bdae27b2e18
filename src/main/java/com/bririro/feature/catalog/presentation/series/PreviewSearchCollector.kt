/*
 * Builds a one-shot search preview: it takes the first list the repository's search flow yields
 * for the params' provider and query, turns it into a catalog snapshot, and emits exactly one
 * result.
 */
package com.bririro.feature.catalog.presentation.series

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

internal class PreviewSearchCollector(
    private val viewModel: SeriesViewModel,
    private val params: SeriesCatalogParams,
) : suspend (FlowCollector<SeriesViewModel.PreviewLoadResult>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<SeriesViewModel.PreviewLoadResult>) {
        // first() suspends until the search flow emits, then stops collecting, so later repository
        // updates are not seen by this invocation.
        val items = viewModel.seriesRepository.searchSeries(params.providerId, params.query).first()
        // Search results replace the library count with the number of matches.
        val snapshot = viewModel.buildSearchCatalog(
            items = items,
            allFavorites = params.allFavorites,
            customCategories = params.customCategories,
            providerCategories = params.providerCategories,
            hiddenCategoryIds = params.hiddenCategoryIds,
            pinnedCategoryIds = params.pinnedCategoryIds,
        ).copy(libraryCount = items.size)
        // Both flags are false, so search results show no preview-row loading and offer no further
        // rows.
        collector.emit(
            SeriesViewModel.PreviewLoadResult(
                snapshot = snapshot,
                isLoadingPreviewRows = false,
                hasMorePreviewRows = false,
            )
        )
    }
}
