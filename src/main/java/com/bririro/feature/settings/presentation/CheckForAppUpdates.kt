/*
 * Wraps the view model's app-update check as a no-argument function object for callers.
 */
package com.bririro.feature.settings.presentation

private class CheckForAppUpdates(
    private val viewModel: SettingsViewModel
) : kotlin.Function0<kotlin.Unit> {
    override fun invoke(){
        viewModel.checkForAppUpdates()
    }
}
