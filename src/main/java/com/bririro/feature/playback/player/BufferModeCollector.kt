/*
 * Takes each engine and buffer mode pair from the flow and sets that buffer mode on that same
 * engine.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.PlaybackBufferMode
import com.bririro.player.PlayerEngine
import kotlinx.coroutines.flow.FlowCollector

internal object BufferModeCollector : FlowCollector<Pair<PlayerEngine, PlaybackBufferMode>> {
    override suspend fun emit(value: Pair<PlayerEngine, PlaybackBufferMode>) {
        val (engine, mode) = value
        engine.setPlaybackBufferMode(mode)
    }
}
