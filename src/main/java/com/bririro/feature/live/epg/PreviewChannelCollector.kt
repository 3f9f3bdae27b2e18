/*
 * Forwards each stream error from the player engine to a PreviewErrorHandler tied to this channel
 * and session version.
 */
package com.bririro.feature.live.epg

import com.bririro.domain.model.Channel
import com.bririro.player.PlayerEngine

import kotlinx.coroutines.flow.collectLatest

internal class PreviewChannelCollector(
    private val engine: PlayerEngine,
    private val model: EpgViewModel,
    private val version: Long,
    private val channel: Channel,
) {
    suspend fun execute() {
        val handler = PreviewErrorHandler(model, version, channel)
        // Returns only when the error flow completes or collection is cancelled.
        engine.error
            .collectLatest { streamError ->
                handler.handle(streamError)
            }
    }
}
