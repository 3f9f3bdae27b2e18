/*
 * Wraps the view model's Xtream text classification toggle as a no-argument function object.
 */
package com.bririro.feature.settings.presentation

internal class ToggleXtreamTextClassification(
    private val viewModel: SettingsViewModel
) : kotlin.Function0<kotlin.Unit> {
    override fun invoke(){
        viewModel.toggleXtreamTextClassification()
    }
}
