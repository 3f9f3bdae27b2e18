package com.bririro.feature.playback.player

import com.bririro.domain.model.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChannelIdFlow(
    private val source: Flow<Channel?>
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        // Every collect re-collects the source, so values are neither shared nor cached.
        source.collect(ChannelIdCollector(collector))
    }
}
