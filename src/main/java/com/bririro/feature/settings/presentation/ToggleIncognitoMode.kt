/*
 * Wraps the view model's incognito mode toggle as a no-argument function object for callers.
 */
package com.bririro.feature.settings.presentation

private class ToggleIncognitoMode(
    private val viewModel: SettingsViewModel
) : kotlin.Function0<kotlin.Unit> {
    override fun invoke(){
        viewModel.toggleIncognitoMode()
    }
}
