/*
 * Passes each emitted stop-playback minutes value through sanitizePlaybackTimerMinutes with the
 * view model's timer presets and stores the result as the default stop timer.
 */
package com.bririro.feature.playback.player

import kotlinx.coroutines.flow.FlowCollector

internal class StopTimerMinutesCollector(private val viewModel: PlayerViewModel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        viewModel.defaultStopPlaybackTimerMinutes = sanitizePlaybackTimerMinutes(
            value,
            PlayerViewModel.PLAYBACK_TIMER_PRESETS_MINUTES
        )
    }
}
