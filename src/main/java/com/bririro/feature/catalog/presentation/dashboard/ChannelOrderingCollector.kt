/*
 * Reorders each channel list that passes through a flow to follow the given id order, then hands
 * it to the wrapped collector.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Channel
import com.bririro.domain.playback.orderedByRequestedRawIds

import kotlinx.coroutines.flow.FlowCollector

class ChannelOrderingCollector(
    private val collector: FlowCollector<List<Channel>>,
    private val ids: List<Long>
) : FlowCollector<List<Channel>> {
    override suspend fun emit(value: List<Channel>) = collector.emit(value.orderedByRequestedRawIds(ids))
}
