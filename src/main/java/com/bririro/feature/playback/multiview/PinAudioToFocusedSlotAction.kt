/*
 * Callable that forwards each invocation to the view model's pinAudioToFocusedSlot and keeps no
 * state.
 */
package com.bririro.feature.playback.multiview

internal class PinAudioToFocusedSlotAction(
    private val viewModel: MultiViewViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.pinAudioToFocusedSlot()
    }
}
