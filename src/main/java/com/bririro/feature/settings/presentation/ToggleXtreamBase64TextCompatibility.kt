/*
 * Wraps the view model's Xtream Base64 text compatibility toggle as a no-argument function object.
 */
package com.bririro.feature.settings.presentation

internal class ToggleXtreamBase64TextCompatibility(
    private val viewModel: SettingsViewModel
) : kotlin.Function0<kotlin.Unit> {
    override fun invoke(){
        viewModel.toggleXtreamBase64TextCompatibility()
    }
}
