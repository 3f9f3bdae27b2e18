/*
 * Wraps a history flow so that collecting it yields recent live id lists, one per upstream list,
 * through RecentLiveIdsMapCollector.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.PlaybackHistory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RecentLiveIdsMapFlow(
    private val upstream: Flow<List<PlaybackHistory>>,
    private val limit: Int
) : Flow<List<Long>> {
    override suspend fun collect(collector: FlowCollector<List<Long>>) {
        upstream.collect(RecentLiveIdsMapCollector(collector, limit))
    }
}
