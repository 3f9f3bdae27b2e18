/*
 * Stores each emitted auto-play-next-episode setting directly on the view model, replacing the
 * previous value.
 */
package com.bririro.feature.playback.player

import kotlinx.coroutines.flow.FlowCollector

internal class AutoPlayNextEpisodeCollector(private val viewModel: PlayerViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.autoPlayNextEpisodeEnabled = value
    }
}
