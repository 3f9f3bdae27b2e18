/*
 * Merges the engine's position, duration and chapters through the shared combiner and forwards
 * every combined result to this collector.
 */
package com.bririro.feature.playback.player

import com.bririro.player.PlayerEngine
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

/**
 * Nothing is emitted until all three engine flows have emitted once; after that, a change in any
 * one of them yields a new value.
 */
internal suspend fun FlowCollector<Any?>.collectPlaybackState(engine: PlayerEngine) =
    combine(
        engine.currentPosition,
        engine.duration,
        engine.chapters,
        playbackStateCombiner()
    ).let { emitAll(it) }
