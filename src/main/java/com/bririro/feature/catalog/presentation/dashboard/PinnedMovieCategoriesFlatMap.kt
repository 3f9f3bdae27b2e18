/*
 * Streams the pinned movie category previews for one provider into a collector. Categories, hidden
 * ids and the parental level are combined and narrowed to the pinned set. Each resulting category
 * list is then replaced by its preview flow.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Movie
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

internal class PinnedMovieCategoriesFlatMap(
    private val viewModel: DashboardViewModel,
    private val providerId: Long
) {
    suspend operator fun invoke(
        collector: FlowCollector<Map<String, List<Movie>>>,
        pinnedIds: Set<Long>
    ) {
        // With no pinned ids, one empty map is emitted and no repository flow is subscribed.
        if (pinnedIds.isEmpty()) {
            collector.emitAll(flowOf(emptyMap()))
            return
        }

        // The combined flow first emits once all three sources have emitted, and then again on any
        // change.
        combine(
            viewModel.movieRepository.getCategories(providerId),
            viewModel.preferencesRepository.getHiddenCategoryIds(providerId, ContentType.MOVIE),
            viewModel.preferencesRepository.parentalControlLevel
        ) { categories, hiddenCategoryIds, parentalLevel ->
            PinnedMovieCategoriesFilter(pinnedIds, viewModel)(categories, hiddenCategoryIds, parentalLevel)
        }.flatMapLatest { categories ->
            PinnedCategoryPreviewFlatMap(viewModel, providerId)(categories)
        }.let { flow -> collector.emitAll(flow) }
    }
}
