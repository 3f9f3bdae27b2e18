/*
 * Pairs the compatibility memory flag with an engine, engine first, as
 * CompatibilityMemoryCollector expects.
 */
package com.bririro.feature.playback.player

import com.bririro.player.PlayerEngine

internal class CompatibilityMemoryTransform {
    suspend operator fun invoke(
        enabled: Boolean,
        engine: PlayerEngine
    ): Pair<PlayerEngine, Boolean> = engine to enabled
}
