/*
 * Combines an audio output preference with an engine into an engine-first pair, the shape that
 * AudioOutputCollector accepts.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.AudioOutputPreference
import com.bririro.player.PlayerEngine

internal class AudioOutputEngineTransform {
    suspend operator fun invoke(
        preference: AudioOutputPreference,
        engine: PlayerEngine
    ): Pair<PlayerEngine, AudioOutputPreference> = engine to preference
}
