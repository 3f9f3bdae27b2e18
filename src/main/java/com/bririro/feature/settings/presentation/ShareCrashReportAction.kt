/*
 * Packages the platform host, the view model and a fixed failure message into a no-argument
 * callback. Each call passes them to shareCrashReport.
 */
package com.bririro.feature.settings.presentation

import com.bririro.feature.settings.api.SettingsPlatformHost

private class ShareCrashReportAction(
    private val platformHost: SettingsPlatformHost,
    private val viewModel: SettingsViewModel,
    private val crashReportShareFailedMessage: String,
) : () -> Unit {
    override fun invoke() {
        shareCrashReport(platformHost, viewModel, crashReportShareFailedMessage)
    }
}
