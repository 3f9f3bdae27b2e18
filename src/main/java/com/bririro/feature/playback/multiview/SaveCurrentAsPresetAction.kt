/*
 * Callable that passes its preset number straight to saveCurrentAsPreset on the view model.
 */
package com.bririro.feature.playback.multiview

internal class SaveCurrentAsPresetAction(
    private val viewModel: MultiViewViewModel
) : (Int) -> Unit {
    override fun invoke(preset: Int) {
        viewModel.saveCurrentAsPreset(preset)
    }
}
