/*
 * Wraps the view model's crash-report deletion as a reusable no-argument callback.
 */
package com.bririro.feature.settings.presentation

private class DeleteCrashReportAction(
    private val viewModel: SettingsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteCrashReport()
    }
}
