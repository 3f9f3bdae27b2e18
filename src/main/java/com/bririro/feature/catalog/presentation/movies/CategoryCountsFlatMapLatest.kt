/*
 * For one provider, merges three repository flows (item counts by category id, library count and
 * categories) into Triples and forwards every one to the given collector.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Category
import com.bririro.domain.model.LegacyProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

internal class CategoryCountsFlatMapLatest(
    private val viewModel: MoviesViewModel
) {
    suspend operator fun invoke(
        collector: FlowCollector<Triple<Map<Long, Int>, Int, List<Category>>>,
        provider: LegacyProvider
    ) {
        // combine emits only after all three flows have produced a value, then again whenever any
        // one emits, pairing it with the others' latest values.
        val flow = combine(
            viewModel.movieRepository.getCategoryItemCounts(provider.id),
            viewModel.movieRepository.getLibraryCount(provider.id),
            viewModel.movieRepository.getCategories(provider.id),
            CategoryCountsCombiner()::invoke
        )
        // emitAll suspends for as long as the combined flow runs, so this call returns only when
        // it completes or is cancelled.
        collector.emitAll(flow)
    }
}
