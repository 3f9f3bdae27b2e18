/*
 * Records each emitted audio and video decoder mode on the view model, then applies both to the
 * paired engine unless the recovery coordinator has already retried with a software decoder.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.DecoderMode
import com.bririro.player.PlayerEngine
import kotlinx.coroutines.flow.FlowCollector

internal class DecoderModesCollector(
    private val viewModel: PlayerViewModel
) : FlowCollector<Pair<PlayerEngine, Pair<DecoderMode, DecoderMode>>> {
    override suspend fun emit(value: Pair<PlayerEngine, Pair<DecoderMode, DecoderMode>>) {
        val (engine, decoder) = value
        val (audioMode, videoMode) = decoder
        viewModel.preferredAudioDecoderMode = audioMode
        viewModel.preferredVideoDecoderMode = videoMode
        if (!viewModel.playerRecoveryCoordinator.retriedWithSoftwareDecoder) {
            engine.setDecoderModes(
                audioMode = audioMode,
                videoMode = videoMode
            )
            // This identity check means the view model is updated only when the paired engine is
            // its current engine.
            if (engine === viewModel.playerEngine) {
                viewModel.updateDecoderModes(
                    audioDecoderMode = audioMode,
                    videoDecoderMode = videoMode
                )
            }
        }
    }
}
