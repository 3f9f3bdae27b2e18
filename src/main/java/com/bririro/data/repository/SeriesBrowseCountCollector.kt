/*
 * Forwards the size of each received series list to a downstream Int collector.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.SeriesBrowseEntity

import kotlinx.coroutines.flow.FlowCollector

class SeriesBrowseCountCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<List<SeriesBrowseEntity>> {
    /**
     * An empty list still emits 0.
     */
    override suspend fun emit(value: List<SeriesBrowseEntity>) {
        collector.emit(value.size)
    }
}
