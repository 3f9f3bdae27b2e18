/*
 * Emits exactly one search result whose catalog is built from the params' favorites and category
 * settings with an empty item list. Both result flags are false.
 */
package com.bririro.feature.catalog.presentation.series

import kotlinx.coroutines.flow.FlowCollector

internal class SeriesSearchLoader(
    private val viewModel: SeriesViewModel,
    private val params: SeriesCatalogParams,
) {
    suspend fun load(collector: FlowCollector<SeriesViewModel.PreviewLoadResult>) {
        val catalog = viewModel.buildSearchCatalog(
            items = emptyList(),
            allFavorites = params.allFavorites,
            customCategories = params.customCategories,
            providerCategories = params.providerCategories,
            hiddenCategoryIds = params.hiddenCategoryIds,
            pinnedCategoryIds = params.pinnedCategoryIds,
        )
        // libraryCount is forced to 0 after building, whatever value buildSearchCatalog produced.
        collector.emit(
            SeriesViewModel.PreviewLoadResult(
                catalog.copy(
                    libraryCount = 0,
                ),
                false,
                false,
            ),
        )
    }
}
