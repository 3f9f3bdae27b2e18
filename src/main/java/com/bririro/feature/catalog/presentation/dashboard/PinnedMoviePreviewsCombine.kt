/*
 * Merges the per-category preview flows into one flow of maps keyed by category name, and emits
 * again whenever any single category updates.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Movie
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

internal class PinnedMoviePreviewsCombine(
    private val flows: List<Flow<Pair<String, List<Movie>>>>
) : Flow<Map<String, List<Movie>>> {
    override suspend fun collect(collector: FlowCollector<Map<String, List<Movie>>>) {
        // toMap keeps the later pair when names repeat, so two categories sharing a name collapse
        // into one entry.
        combine(flows) { categoryPairs ->
            categoryPairs.toMap()
        }.collect(collector)
    }
}
