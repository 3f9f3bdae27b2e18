/*
 * Collects live timeshift states and passes each one unchanged to the view model to apply.
 */
package com.bririro.feature.playback.player

import com.bririro.player.timeshift.LiveTimeshiftState
import kotlinx.coroutines.flow.FlowCollector

internal class TimeshiftStateCollector(
    private val viewModel: PlayerViewModel
) : FlowCollector<LiveTimeshiftState> {
    override suspend fun emit(value: LiveTimeshiftState) {
        viewModel.applyTimeshiftState(value)
    }
}
