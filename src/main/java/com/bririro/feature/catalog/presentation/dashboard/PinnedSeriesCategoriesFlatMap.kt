/*
 * Series version of the pinned-category stream. For one provider it combines series categories,
 * hidden series category ids and the parental level. It narrows them with
 * PinnedSeriesCategoriesFilter and passes the result to PinnedSeriesCategoryFlatMap, whose flow is
 * forwarded to the collector.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Series
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

internal class PinnedSeriesCategoriesFlatMap(
    private val viewModel: DashboardViewModel,
    private val providerId: Long
) {
    suspend operator fun invoke(
        collector: FlowCollector<Map<String, List<Series>>>,
        pinnedIds: Set<Long>
    ) {
        // An empty pin set short-circuits to a single empty map and skips every repository
        // subscription.
        if (pinnedIds.isEmpty()) {
            collector.emitAll(flowOf(emptyMap()))
            return
        }

        // Nothing is emitted until categories, hidden ids and parental level have each produced a
        // value.
        combine(
            viewModel.seriesRepository.getCategories(providerId),
            viewModel.preferencesRepository.getHiddenCategoryIds(providerId, ContentType.SERIES),
            viewModel.preferencesRepository.parentalControlLevel
        ) { categories, hiddenCategoryIds, parentalLevel ->
            PinnedSeriesCategoriesFilter(pinnedIds, viewModel)(categories, hiddenCategoryIds, parentalLevel)
        }.flatMapLatest { categories ->
            PinnedSeriesCategoryFlatMap(viewModel, providerId)(categories)
        }.let { flow -> collector.emitAll(flow) }
    }
}
