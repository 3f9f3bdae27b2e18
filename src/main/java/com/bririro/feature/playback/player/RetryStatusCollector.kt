/*
 * Turns each retry status the engine reports into a retry notice shown through the view model.
 */
package com.bririro.feature.playback.player

import com.bririro.player.PlayerRetryStatus
import kotlinx.coroutines.flow.FlowCollector

internal class RetryStatusCollector(
    private val viewModel: PlayerViewModel
) : FlowCollector<PlayerRetryStatus?> {
    override suspend fun emit(status: PlayerRetryStatus?) {
        // A null status shows no notice and leaves collection running.
        status ?: return
        showRetryNotice(viewModel, status)
    }
}
