/*
 * Builds a live map from each pinned category's name to its filtered series preview and forwards
 * every update to the collector, so a change in any category's series or in the parental level
 * re-emits the whole map.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Category
import com.bririro.domain.model.Series
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun DashboardViewModel.emitPinnedSeriesCategories(
    collector: FlowCollector<Map<String, List<Series>>>,
    providerId: Long,
    pinnedCategories: List<Category>
) {
        // One preview row per pinned category, keyed by the category name.
        val pinnedSeriesFlow: Flow<Map<String, List<Series>>> = run {
            // Combining zero flows would complete without emitting, so this branch makes sure an
            // empty pin list still delivers one empty map.
            if (pinnedCategories.isEmpty()) {
                flowOf(emptyMap())
            } else {
                // Nothing is emitted until every category has produced a row, and toMap keeps the
                // last row when two categories share a name.
                combine(
                    pinnedCategories.map { category ->
                        combine(
                            seriesRepository.getSeriesByCategoryPreview(providerId, category.id, 12),
                            preferencesRepository.parentalControlLevel
                        ) { items, parentalLevel ->
                            pinnedSeriesCategoryWithPreview(category, items, parentalLevel)
                        }
                    }
                ) { entries -> entries.toMap() }
            }
        }
    collector.emitAll(pinnedSeriesFlow)
}
