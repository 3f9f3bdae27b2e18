package com.bririro.feature.playback.player

import com.bririro.player.PlayerEngine

import kotlinx.coroutines.flow.FlowCollector

/**
 * Propageert de fast-retry-toggle voor transient failures naar de engine.
 */
internal object FastRetryCollector : FlowCollector<Pair<PlayerEngine, Boolean>> {
    override suspend fun emit(value: Pair<PlayerEngine, Boolean>) {
        // Each emission reapplies the toggle, so a newly paired engine also receives it.
        value.first.setFastRetryOnTransientFailures(value.second)
    }
}
