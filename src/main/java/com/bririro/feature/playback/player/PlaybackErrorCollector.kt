/*
 * Collects nullable player errors and hands each non-null one to the view model's error handler.
 */
package com.bririro.feature.playback.player

import com.bririro.player.PlayerError
import kotlinx.coroutines.flow.FlowCollector

internal class PlaybackErrorCollector(
    private val viewModel: PlayerViewModel
) : FlowCollector<PlayerError?> {
    override suspend fun emit(value: PlayerError?) {
        value?.let { error ->
            viewModel.handlePlaybackError(error)
        }
    }
}
