/*
 * Forwards every retry status from the given engine to this collector, null values included, until
 * that flow ends.
 */
package com.bririro.feature.playback.player

import com.bririro.player.PlayerEngine
import com.bririro.player.PlayerRetryStatus
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<PlayerRetryStatus?>.collectRetryStatus(engine: PlayerEngine) =
    emitAll(engine.retryStatus)
