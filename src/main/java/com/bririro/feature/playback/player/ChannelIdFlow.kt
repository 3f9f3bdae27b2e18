/*
 * Each collect runs the upstream once and turns every element into a positive channel id or null
 * through ChannelIdCollector.
 */
package com.bririro.feature.playback.player

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChannelIdFlow(private val upstream: Flow<Any?>) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        upstream.collect(ChannelIdCollector(collector))
    }
}
