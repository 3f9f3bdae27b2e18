/*
 * Callable that forwards each invocation to the view model's clearPinnedAudio.
 */
package com.bririro.feature.playback.multiview

internal class ClearPinnedAudioAction(
    private val viewModel: MultiViewViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.clearPinnedAudio()
    }
}
