/*
 * Holds the backup directory, the platform host and two Compose state holders, so that opening the
 * local backup manager can be passed around as a plain no-argument callback. Each call hands the
 * same captured objects to manageLocalBackups.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.runtime.MutableState
import com.bririro.feature.settings.api.SettingsBackupFileCandidate
import com.bririro.feature.settings.api.SettingsPlatformHost
import java.io.File

private class ManageLocalBackupsAction(
    private val usbStorageDir: File,
    private val platformHost: SettingsPlatformHost,
    private val managedLocalBackups: MutableState<List<SettingsBackupFileCandidate>?>,
    private val showLocalBackupManager: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        manageLocalBackups(
            usbStorageDir,
            platformHost,
            managedLocalBackups,
            showLocalBackupManager,
        )
    }
}
