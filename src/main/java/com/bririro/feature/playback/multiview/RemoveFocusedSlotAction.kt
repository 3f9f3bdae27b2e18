/*
 * Callable that forwards each invocation to the view model's removeFocusedSlot.
 */
package com.bririro.feature.playback.multiview

internal class RemoveFocusedSlotAction(
    private val viewModel: MultiViewViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.removeFocusedSlot()
    }
}
