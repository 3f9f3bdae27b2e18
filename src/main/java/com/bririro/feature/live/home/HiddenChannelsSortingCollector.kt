/*
 * Wraps a downstream collector and passes on each channel list sorted by name.
 */
package com.bririro.feature.live.home

import com.bririro.domain.model.Channel
import kotlinx.coroutines.flow.FlowCollector

class HiddenChannelsSortingCollector(
    private val downstream: FlowCollector<List<Channel>>
) : FlowCollector<List<Channel>> {
    override suspend fun emit(value: List<Channel>) {
        downstream.emit(
            value.sortedWith(compareBy { it.name })
        )
    }
}
