/*
 * Wraps the view model's install of a downloaded update as a no-argument function object.
 */
package com.bririro.feature.settings.presentation

private class InstallDownloadedUpdate(
    private val viewModel: SettingsViewModel
) : kotlin.Function0<kotlin.Unit> {
    override fun invoke(){
        viewModel.installDownloadedUpdate()
    }
}
