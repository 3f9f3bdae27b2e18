/*
 * Pairs a surface mode with an engine, engine first, in the shape SurfaceModeCollector accepts.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.PlayerSurfaceMode
import com.bririro.player.PlayerEngine

internal class SurfaceModeEngineTransform {
    suspend operator fun invoke(
        mode: PlayerSurfaceMode,
        engine: PlayerEngine
    ): Pair<PlayerEngine, PlayerSurfaceMode> = engine to mode
}
