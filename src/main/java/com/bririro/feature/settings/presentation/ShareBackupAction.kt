/*
 * Holds the view model, the platform host and two message strings resolved ahead of time, so that
 * sharing a backup can run as a no-argument callback.
 */
package com.bririro.feature.settings.presentation

import com.bririro.feature.settings.api.SettingsPlatformHost

private class ShareBackupAction(
    private val viewModel: SettingsViewModel,
    private val sharePrepareFailedMessage: String,
    private val platformHost: SettingsPlatformHost,
    private val shareFailedMessage: String,
) : () -> Unit {
    override fun invoke() {
        // Both messages are Strings, so swapping them would compile. The prepare-failed message
        // goes second and the share-failed message goes last.
        shareBackup(viewModel, sharePrepareFailedMessage, platformHost, shareFailedMessage)
    }
}
