/*
 * Copies the four millisecond timeouts from each PlayerUiTimeouts into the view model's fields, so
 * every emission overwrites all four values.
 */
package com.bririro.feature.playback.player

import kotlinx.coroutines.flow.FlowCollector

internal class PlayerUiTimeoutsCollector(
    private val viewModel: PlayerViewModel
) : FlowCollector<PlayerUiTimeouts> {
    override suspend fun emit(value: PlayerUiTimeouts) {
        viewModel.playerControlsTimeoutMs = value.controlsMs
        viewModel.liveOverlayTimeoutMs = value.liveOverlayMs
        viewModel.playerNoticeTimeoutMs = value.noticeMs
        viewModel.diagnosticsTimeoutMs = value.diagnosticsMs
    }
}
