/*
 * Watches a provider's category item counts, library count and categories together, emitting a
 * fresh Triple whenever any of the three changes.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Category
import com.bririro.domain.model.LegacyProvider

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

private class SeriesProviderCountsFlow(
    private val viewModel: SeriesViewModel
) {
    /**
     * combine emits nothing until each repository flow has produced a value, then uses the latest
     * of each; a new SeriesCategoryCountsTriple is built for every emission.
     */
    operator fun invoke(
        provider: LegacyProvider
    ): Flow<Triple<Map<Long, Int>, Int, List<Category>>> = combine(
        viewModel.seriesRepository.getCategoryItemCounts(provider.id),
        viewModel.seriesRepository.getLibraryCount(provider.id),
        viewModel.seriesRepository.getCategories(provider.id)
    ) { counts, total, categories ->
        SeriesCategoryCountsTriple().invoke(counts, total, categories)
    }
}
