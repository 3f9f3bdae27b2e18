/*
 * Backup helpers for the settings screen. They list local backups into screen-held state, write a
 * fresh backup and share it, share the crash report, add the Drive page rows, and show the Drive
 * chooser, the Drive manager and the restore-sync dialog from SettingsUiState. Local and Drive
 * backups are both turned into BackupDialogItem so the same dialogs can list either; the item id
 * is what the select and delete callbacks receive. Failures are reported through showError with
 * messages the caller resolved beforehand.
 */
package com.bririro.feature.settings.presentation

import android.net.Uri
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewModelScope
import com.bririro.core.ui.components.dialogs.PremiumDialog
import com.bririro.core.ui.components.dialogs.PremiumDialogFooterButton
import com.bririro.domain.manager.DriveBackupSnapshot
import com.bririro.feature.settings.R
import com.bririro.feature.settings.api.SettingsBackupFileCandidate
import com.bririro.feature.settings.api.SettingsPlatformHost
import java.io.File
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.launch

/**
 * One backup as the backup dialogs list it: the id it is chosen or deleted by, and its lines.
 */
internal data class BackupDialogItem(
    val id: String,
    val title: String,
    val subtitle: String
)

/** Lists the backups kept in usbStorageDir and opens the manager over them. */
internal fun manageLocalBackups(
    usbStorageDir: File,
    platformHost: SettingsPlatformHost,
    managedLocalBackups: MutableState<List<SettingsBackupFileCandidate>?>,
    showLocalBackupManager: MutableState<Boolean>
) {
    /**
     * The list is set before the flag, so the manager opens on the fresh list; listing runs on the
     * caller's thread.
     */
    managedLocalBackups.value = platformHost.listBackupFiles(usbStorageDir)
    showLocalBackupManager.value = true
}

/** Writes a fresh backup into the cache and hands it to the system's share sheet. */
internal fun shareBackup(
    viewModel: SettingsViewModel,
    sharePrepareFailedMessage: String,
    platformHost: SettingsPlatformHost,
    shareFailedMessage: String
) {
    // Launched in the view model's scope, so the write and share continue while the view model
    // lives.
    viewModel.viewModelScope.launch {
        // Always the same cache path, so each share overwrites the file from the previous one.
        val file = File(viewModel.appContext.cacheDir, "shared/bririro-backup.json")
        // The share is tried only after the write succeeded; success shows nothing.
        when {
            !viewModel.writeBackupFile(file) -> viewModel.showError(sharePrepareFailedMessage)
            !platformHost.shareFile(file, "application/json") -> viewModel.showError(shareFailedMessage)
        }
    }
}

internal fun shareCrashReport(
    platformHost: SettingsPlatformHost,
    viewModel: SettingsViewModel,
    crashReportShareFailedMessage: String
) {
    // A null file and a refused share both lead to the same error message.
    val file = viewModel.writeCrashReportFile()
    if (file == null || !platformHost.shareFile(file, "text/plain")) viewModel.showError(crashReportShareFailedMessage)
}

/** A new backup file's URI in usbStorageDir, the folder the backups made on this device are kept in. */
internal fun localBackupFile(usbStorageDir: File): String =
    Uri.fromFile(File(usbStorageDir, "bririro-backup-${System.currentTimeMillis()}.json")).toString()

/**
 * The id is the URI string; the size rounds up to whole KB: 1 byte and 1024 bytes both show 1 KB,
 * 1025 shows 2 KB, and 0 shows 0 KB.
 */
internal fun SettingsBackupFileCandidate.toDialogItem() = BackupDialogItem(
    id = uriString,
    title = name,
    subtitle = "${DateFormat.getDateTimeInstance().format(Date(modifiedAtMs))} · ${(sizeBytes + 1023) / 1024} KB"
)

/**
 * Composable only because a missing date needs stringResource for its fallback text.
 */
@Composable
private fun DriveBackupSnapshot.toDialogItem() = BackupDialogItem(
    id = id,
    title = fileName,
    subtitle = modifiedAtMs?.let { DateFormat.getDateTimeInstance().format(Date(it)) }
        ?: stringResource(R.string.settings_drive_unknown_backup_date)
)

internal fun LazyListScope.driveBackupPage(uiState: SettingsUiState, viewModel: SettingsViewModel) {
    val account = uiState.driveAccount
    // Without a Drive account the page shows only the sign-in row.
    if (account == null) {
        item(key = "drive_signin") {
            ClickableSettingsRow(
                label = stringResource(R.string.settings_drive_signin),
                value = stringResource(R.string.settings_drive_signin_description),
                onClick = viewModel::signInDrive
            )
        }
        // Early return, so none of the account rows below are added.
        return
    }
    item(key = "drive_account") {
        // Shows the email, else the display name, else an empty value.
        SettingsRow(label = stringResource(R.string.settings_drive_section_title), value = account.email ?: account.displayName.orEmpty())
    }
    // Push, pull and manage are disabled while a Drive operation is busy; sign-out stays enabled.
    item(key = "drive_push") {
        ClickableSettingsRow(
            label = stringResource(R.string.settings_drive_push),
            value = stringResource(R.string.settings_drive_last_push, driveTime(uiState.driveSyncStatus.lastPushAtMs)),
            enabled = !uiState.isDriveBusy,
            onClick = viewModel::pushToDrive
        )
    }
    item(key = "drive_pull") {
        ClickableSettingsRow(
            label = stringResource(R.string.settings_drive_pull),
            value = stringResource(R.string.settings_drive_last_pull, driveTime(uiState.driveSyncStatus.lastPullAtMs)),
            enabled = !uiState.isDriveBusy,
            onClick = viewModel::pullFromDrive
        )
    }
    item(key = "drive_manage") {
        ClickableSettingsRow(
            label = stringResource(R.string.settings_manage_drive_backups),
            value = stringResource(R.string.settings_manage_drive_backups_subtitle),
            enabled = !uiState.isDriveBusy,
            onClick = viewModel::manageDriveBackups
        )
    }
    item(key = "drive_signout") {
        ClickableSettingsRow(label = stringResource(R.string.settings_drive_signout), value = "", onClick = viewModel::signOutDrive)
    }
}

/**
 * A null time shows the never-synced text.
 */
@Composable
private fun driveTime(atMs: Long?): String =
    atMs?.let { DateFormat.getDateTimeInstance().format(Date(it)) } ?: stringResource(R.string.settings_drive_never_synced)

/** The Drive backup chooser and manager, and the offer to sync the providers a restore wrote. */
@Composable
internal fun SettingsBackupDialogsHost(uiState: SettingsUiState, viewModel: SettingsViewModel) {
    // The chooser shows while restore choices are non-null; an empty list shows the empty message,
    // and both Drive dialogs dismiss through dismissDriveBackups.
    uiState.driveRestoreChoices?.let { choices ->
        BackupSelectionDialog(
            title = stringResource(R.string.settings_drive_choose_backup_title),
            subtitle = stringResource(R.string.settings_drive_choose_backup_subtitle),
            items = choices.map { it.toDialogItem() },
            emptyMessage = stringResource(R.string.settings_backup_no_managed_files),
            onSelect = viewModel::restoreDriveBackup,
            onDismiss = viewModel::dismissDriveBackups
        )
    }
    // The manager receives isBusy so deletions can't overlap other Drive work.
    uiState.managedDriveBackups?.let { backups ->
        BackupManagementDialog(
            title = stringResource(R.string.settings_drive_manage_title),
            subtitle = stringResource(R.string.settings_drive_manage_subtitle),
            items = backups.map { it.toDialogItem() },
            emptyMessage = stringResource(R.string.settings_backup_no_managed_files),
            isBusy = uiState.isDriveBusy,
            onDelete = viewModel::deleteDriveBackup,
            onDismiss = viewModel::dismissDriveBackups
        )
    }
    // Shown while any restored provider awaits a decision; dismissing counts as "later".
    if (uiState.restoreSyncProviders.isNotEmpty()) {
        val later = RestoreSyncLaterFunction(viewModel)
        val selectAll = SelectAllRestoreSyncProvidersFunction(viewModel)
        val syncSelected = SyncSelectedRestoreProvidersFunction(viewModel)
        PremiumDialog(
            title = stringResource(R.string.settings_restore_sync_title),
            subtitle = stringResource(R.string.settings_restore_sync_description),
            onDismiss = { later() },
            footer = {
                PremiumDialogFooterButton(text = stringResource(R.string.settings_restore_later), onClick = { later() })
                PremiumDialogFooterButton(text = stringResource(R.string.settings_select_all), onClick = { selectAll() })
                PremiumDialogFooterButton(
                    text = stringResource(R.string.settings_restore_sync_selected),
                    isPrimary = true,
                    enabled = uiState.restoreSyncSelection.isNotEmpty(),
                    onClick = { syncSelected() }
                )
            }
        ) {
            // One switch per restored provider, with its server URL as the value; the sync button
            // stays disabled until at least one provider is selected.
            uiState.restoreSyncProviders.forEach { provider ->
                SwitchSettingsRow(
                    label = provider.name,
                    value = provider.serverUrl,
                    checked = provider.id in uiState.restoreSyncSelection,
                    onCheckedChange = { viewModel.toggleRestoreSyncProvider(provider.id) }
                )
            }
        }
    }
}
