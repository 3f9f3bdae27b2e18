package com.bririro.feature.playback.player

import com.bririro.player.PlayerEngine

import kotlinx.coroutines.flow.FlowCollector

/**
 * Propageert de MediaSession-mainswitch naar de engine uit dezelfde pairing.
 */
internal object MediaSessionEnabledCollector : FlowCollector<Pair<PlayerEngine, Boolean>> {
    override suspend fun emit(value: Pair<PlayerEngine, Boolean>) {
        // Applies the switch to the engine it was paired with, not a stored one.
        value.first.setMediaSessionEnabled(value.second)
    }
}
