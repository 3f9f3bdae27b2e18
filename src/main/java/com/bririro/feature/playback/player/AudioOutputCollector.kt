/*
 * Takes each pairing of a player engine with an audio output preference from the flow and applies
 * that preference to the paired engine.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.AudioOutputPreference
import com.bririro.player.PlayerEngine
import kotlinx.coroutines.flow.FlowCollector

internal object AudioOutputCollector : FlowCollector<Pair<PlayerEngine, AudioOutputPreference>> {
    override suspend fun emit(value: Pair<PlayerEngine, AudioOutputPreference>) {
        val (engine, preference) = value
        engine.setAudioOutputPreference(preference)
    }
}
