/*
 * Applies each timeshift config to the view model: stores it, mirrors its enabled flag and depth
 * into the timeshift UI state, then tries to start live timeshift.
 */
package com.bririro.feature.playback.player

import com.bririro.player.timeshift.TimeshiftConfig
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class TimeshiftConfigCollector(
    private val viewModel: PlayerViewModel
) : FlowCollector<TimeshiftConfig> {
    override suspend fun emit(value: TimeshiftConfig) {
        val config = value
        viewModel.timeshiftConfig = config
        // update retries its copy if the state changes concurrently, so no other field written in
        // between is lost.
        viewModel._timeshiftUiState.update { state ->
            state.copy(
                available = config.enabled,
                durationMs = config.depthMs.toLong()
            )
        }
        // Called last, once the new config is stored and the UI state updated.
        viewModel.maybeStartLiveTimeshift()
    }
}
