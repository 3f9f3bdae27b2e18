/*
 * Forwards each series browse list downstream with one emit per value.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.SeriesBrowseEntity
import kotlinx.coroutines.flow.FlowCollector

private class SafeSeriesSearchCollector(
    private val downstream: FlowCollector<List<SeriesBrowseEntity>>
) : FlowCollector<List<SeriesBrowseEntity>> {
    override suspend fun emit(value: List<SeriesBrowseEntity>) {
        // An empty input goes out as emptyList() and returns early, so nothing is emitted twice.
        if (value.isEmpty()) {
            downstream.emit(emptyList())
            return
        }
        downstream.emit(value)
    }
}
