/*
 * Reads each engine and flag pair from the flow and turns compatibility memory on or off on that
 * engine.
 */
package com.bririro.feature.playback.player

import com.bririro.player.PlayerEngine
import kotlinx.coroutines.flow.FlowCollector

internal object CompatibilityMemoryCollector : FlowCollector<Pair<PlayerEngine, Boolean>> {
    override suspend fun emit(value: Pair<PlayerEngine, Boolean>) {
        val (engine, enabled) = value
        engine.setCompatibilityMemoryEnabled(enabled)
    }
}
