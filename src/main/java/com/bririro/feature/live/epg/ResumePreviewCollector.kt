/*
 * Forwards each playback state from the player engine to a PlaybackStateHandler for this session
 * and version, suspending for as long as the state flow is collected.
 */
package com.bririro.feature.live.epg

import com.bririro.feature.live.api.LivePreviewSession
import com.bririro.player.PlayerEngine

import kotlinx.coroutines.flow.collectLatest

internal class ResumePreviewCollector(
    private val engine: PlayerEngine,
    private val model: EpgViewModel,
    private val version: Long,
    private val session: LivePreviewSession,
) {
    suspend fun execute() {
        val handler = PlaybackStateHandler(model, version, session)
        engine.playbackState
            .collectLatest { state ->
                handler.handle(state)
            }
    }
}
