/*
 * Clears the view model's preview offset on every emission, whatever value is emitted, null
 * included.
 */
package com.bririro.feature.playback.player

import kotlinx.coroutines.flow.FlowCollector

internal class AudioVideoOffsetPreviewResetCollector(private val viewModel: PlayerViewModel) : FlowCollector<Long?> {
    override suspend fun emit(value: Long?) {
        viewModel.audioVideoOffsetPreviewMs.value = null
    }
}
