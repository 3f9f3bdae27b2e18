package com.bririro.feature.playback.player

import com.bririro.domain.model.Channel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each channel to its id, passing nulls downstream instead of dropping them.
 */
internal class ChannelIdCollector(
    private val collector: FlowCollector<Long?>
) : FlowCollector<Channel?> {
    override suspend fun emit(value: Channel?) {
        // A missing channel or a non-positive id is emitted as null
        collector.emit(value?.id?.takeIf { id -> id > 0L })
    }
}
