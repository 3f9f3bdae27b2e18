/*
 * Stores each emitted zap auto-revert setting directly on the view model, replacing the previous
 * value.
 */
package com.bririro.feature.playback.player

import kotlinx.coroutines.flow.FlowCollector

internal class ZapAutoRevertCollector(private val viewModel: PlayerViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.zapAutoRevertEnabled = value
    }
}
