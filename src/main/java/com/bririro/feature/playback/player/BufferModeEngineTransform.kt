/*
 * Pairs a buffer mode with an engine, engine first, in the shape BufferModeCollector accepts.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.PlaybackBufferMode
import com.bririro.player.PlayerEngine

internal class BufferModeEngineTransform {
    suspend operator fun invoke(
        mode: PlaybackBufferMode,
        engine: PlayerEngine
    ): Pair<PlayerEngine, PlaybackBufferMode> = engine to mode
}
