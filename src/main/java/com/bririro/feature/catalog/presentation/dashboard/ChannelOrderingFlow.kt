/*
 * Flow wrapper whose collectors receive every upstream channel list already reordered by the given
 * ids.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Channel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChannelOrderingFlow(
    private val upstream: Flow<List<Channel>>,
    private val ids: List<Long>
) : Flow<List<Channel>> {
    override suspend fun collect(collector: FlowCollector<List<Channel>>) {
        // Each collect call starts a new upstream collection with its own ordering collector
        // around the caller's collector.
        upstream.collect(ChannelOrderingCollector(collector, ids))
    }
}
