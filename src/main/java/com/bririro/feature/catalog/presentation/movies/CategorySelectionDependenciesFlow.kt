/*
 * Combines the given flows into MovieCategorySelectionDependencies by calling the coroutines
 * library's internal combineInternal directly. The file-level suppression lets that internal call
 * compile.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.bririro.feature.catalog.presentation.movies

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

class CategorySelectionDependenciesFlow(
    private val flows: Array<Flow<*>>
) : Flow<MovieCategorySelectionDependencies> {
    override suspend fun collect(collector: FlowCollector<MovieCategorySelectionDependencies>) {
        // Each upstream emission fills an array from CategorySelectionFlowArrays, and
        // CategorySelectionCombiner maps it to one value. Combining waits until every flow has
        // emitted.
        collector.combineInternal(
            flows = flows,
            arrayFactory = CategorySelectionFlowArrays(flows),
            transform = CategorySelectionCombiner()
        )
    }
}
