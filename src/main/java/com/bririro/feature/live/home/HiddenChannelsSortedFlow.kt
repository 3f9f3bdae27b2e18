/*
 * A Flow that re-emits each channel list from its source sorted by name, through a
 * HiddenChannelsSortingCollector.
 */
package com.bririro.feature.live.home

import com.bririro.domain.model.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HiddenChannelsSortedFlow(private val source: Flow<List<Channel>>) : Flow<List<Channel>> {
    override suspend fun collect(collector: FlowCollector<List<Channel>>) {
        // Each collect call collects the source again.
        source.collect(HiddenChannelsSortingCollector(collector))
    }
}
