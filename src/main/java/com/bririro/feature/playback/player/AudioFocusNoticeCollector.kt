/*
 * Responds to each audio-focus-denied signal by showing an eight-second notice that asks the user
 * to unmute and press Play.
 */
package com.bririro.feature.playback.player

import kotlinx.coroutines.flow.FlowCollector

internal class AudioFocusNoticeCollector(
    private val viewModel: PlayerViewModel
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        viewModel.showPlayerNotice("Waiting for audio — unmute device and press Play", durationMs = 8000L)
    }
}
