/*
 * Wraps the view model's Drive backup management action as a no-argument function object.
 */
package com.bririro.feature.settings.presentation

private class ManageDriveBackups(
    private val viewModel: SettingsViewModel
) : kotlin.Function0<kotlin.Unit> {
    override fun invoke(){
        viewModel.manageDriveBackups()
    }
}
