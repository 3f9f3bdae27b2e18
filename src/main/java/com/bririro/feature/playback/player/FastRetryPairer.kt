/*
 * Puts the engine first and the enabled flag second, the pair order FastRetryCollector expects.
 */
package com.bririro.feature.playback.player

import com.bririro.player.PlayerEngine

internal class FastRetryPairer {
    internal operator fun invoke(
        enabled: Boolean,
        engine: PlayerEngine
    ): Pair<PlayerEngine, Boolean> = engine to enabled
}
