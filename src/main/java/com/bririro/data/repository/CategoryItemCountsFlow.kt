/*
 * Wraps a flow of category count lists so that collecting it yields maps, each built by
 * CategoryItemCountsCollector from one emitted list.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.CategoryCount

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CategoryItemCountsFlow(
    private val source: Flow<List<CategoryCount>>
) : Flow<Map<Long, Int>> {
    override suspend fun collect(collector: FlowCollector<Map<Long, Int>>) {
        source.collect(CategoryItemCountsCollector(collector))
    }
}
