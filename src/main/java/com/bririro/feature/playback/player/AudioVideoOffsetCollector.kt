/*
 * Applies each offset snapshot in three steps: it publishes all four offsets to the view model's
 * UI state, sets the effective offset on the snapshot's engine, then writes that same offset into
 * player diagnostics.
 */
package com.bririro.feature.playback.player

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class AudioVideoOffsetCollector(private val viewModel: PlayerViewModel) : FlowCollector<AudioVideoOffsetSnapshot> {
    override suspend fun emit(value: AudioVideoOffsetSnapshot) {
        viewModel._audioVideoOffsetUiState.value = PlayerAudioVideoOffsetUiState(
            globalOffsetMs = value.globalOffsetMs,
            channelOverrideMs = value.channelOverrideMs,
            previewOffsetMs = value.previewOffsetMs,
            effectiveOffsetMs = value.effectiveOffsetMs
        )
        value.engine.setAudioVideoOffsetMs(value.effectiveOffsetMs)
        // update copies the current diagnostics and changes only the offset field, so the other
        // diagnostics values stay as they are.
        viewModel._playerDiagnostics.update {
            it.copy(audioVideoOffsetMs = value.effectiveOffsetMs)
        }
    }
}
