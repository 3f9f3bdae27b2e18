/*
 * For each engine and surface mode pair, records the mode as the view model's preferred surface
 * mode, then sets that mode on the same engine.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.PlayerSurfaceMode
import com.bririro.player.PlayerEngine
import kotlinx.coroutines.flow.FlowCollector

internal class SurfaceModeCollector(
    private val viewModel: PlayerViewModel
) : FlowCollector<Pair<PlayerEngine, PlayerSurfaceMode>> {
    override suspend fun emit(value: Pair<PlayerEngine, PlayerSurfaceMode>) {
        val (engine, mode) = value
        viewModel.preferredSurfaceMode = mode
        engine.setSurfaceMode(mode)
    }
}
