/*
 * Turns each emitted list of category counts into a map from category ID to item count and passes
 * it downstream, one map per list.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.CategoryCount

import kotlinx.coroutines.flow.FlowCollector

internal class CategoryItemCountsCollector(
    private val downstream: FlowCollector<Map<Long, Int>>
) : FlowCollector<List<CategoryCount>> {
    override suspend fun emit(value: List<CategoryCount>) {
        val map = LinkedHashMap<Long, Int>(value.size)
        // A repeated categoryId keeps the last count, and map order follows list order.
        value.forEach { count ->
            map[count.categoryId] = count.item_count
        }
        downstream.emit(map)
    }
}
