/*
 * Emits recent live ids each time any history flow emits, using every source's latest list.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.PlaybackHistory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform

class RecentLiveIdsCombineFlow(
    private val flows: Array<Flow<List<PlaybackHistory>>>,
    private val limit: Int
) : Flow<List<Long>> {
    override suspend fun collect(collector: FlowCollector<List<Long>>) {
        // Nothing is emitted until every flow has produced at least one list.
        combineTransform<List<PlaybackHistory>, List<Long>>(*flows) { values ->
            RecentLiveIdsCombineCollector(limit)(this, values)
        }.collect(collector)
    }
}
