/*
 * Callable that passes its preset number straight to the view model's loadPreset.
 */
package com.bririro.feature.playback.multiview

internal class LoadPresetAction(
    private val viewModel: MultiViewViewModel
) : (Int) -> Unit {
    override fun invoke(preset: Int) {
        viewModel.loadPreset(preset)
    }
}
