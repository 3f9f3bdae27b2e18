/*
 * Forwards every value of the engine's error flow into the collector, suspending until that flow
 * completes.
 */
package com.bririro.feature.playback.player

import com.bririro.player.PlayerEngine
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<Any?>.playerErrorFlatMap(engine: PlayerEngine) =
    emitAll(engine.error)
