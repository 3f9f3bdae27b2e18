/*
 * Forwards each audio-focus-denied signal from the given engine to this collector until that flow
 * ends.
 */
package com.bririro.feature.playback.player

import com.bririro.player.PlayerEngine
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<Unit>.collectAudioFocusDenied(engine: PlayerEngine) =
    emitAll(engine.audioFocusDenied)
