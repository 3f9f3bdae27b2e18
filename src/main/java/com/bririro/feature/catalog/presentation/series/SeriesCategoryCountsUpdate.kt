/*
 * Turns a counts Triple into UI state, relabelling each count from its category id to its category
 * name.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Category

import kotlinx.coroutines.flow.update

private class SeriesCategoryCountsUpdate(
    private val viewModel: SeriesViewModel
) {
    suspend operator fun invoke(
        value: Triple<Map<Long, Int>, Int, List<Category>>
    ) {
        val (counts, totalSeries, categories) = value
        // A category with no entry in counts gets 0, and when two categories share a name the
        // later one's count wins.
        val nameBasedCounts = categories.associate { category ->
            category.name to (counts[category.id] ?: 0)
        }
        // Map plus keeps names already present and overwrites matching ones, so names from earlier
        // updates are never removed.
        viewModel._uiState.update {
            it.copy(
                categoryCounts = it.categoryCounts + nameBasedCounts,
                totalSeriesCount = totalSeries
            )
        }
    }
}
