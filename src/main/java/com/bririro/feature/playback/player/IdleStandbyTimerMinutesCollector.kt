/*
 * Passes each emitted idle-standby minutes value through sanitizePlaybackTimerMinutes with the
 * view model's timer presets and stores the result as the default.
 */
package com.bririro.feature.playback.player

import kotlinx.coroutines.flow.FlowCollector

internal class IdleStandbyTimerMinutesCollector(private val viewModel: PlayerViewModel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        viewModel.defaultIdleStandbyTimerMinutes = sanitizePlaybackTimerMinutes(
            value,
            PlayerViewModel.PLAYBACK_TIMER_PRESETS_MINUTES
        )
    }
}
