package com.bririro.feature.settings.presentation

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.bririro.core.ui.components.dialogs.PremiumDialog
import com.bririro.core.ui.components.dialogs.PremiumDialogFooterButton
import com.bririro.core.ui.design.AppColors
import com.bririro.feature.settings.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The settings screen's dialogs, each shown while its entry in dialogState asks for it: the top
 * navigation, a provider's sync (cancelled through onCancelSync while one runs) and the
 * confirmation of a provider's deletion.
 */
@Composable
internal fun SettingsScreenDialogs(
    uiState: SettingsUiState,
    viewModel: SettingsViewModel,
    context: Context,
    coroutineScope: CoroutineScope,
    dialogState: SettingsScreenDialogState,
    onCancelSync: () -> Unit,
) {
    if (dialogState.showTopNavigationDialog) {
        TopNavigationDialog(
            destinations = uiState.appTopLevelDestinations,
            onChange = { destinations -> coroutineScope.launch { viewModel.setAppTopLevelDestinations(destinations) } },
            onDismiss = { dialogState.showTopNavigationDialog = false }
        )
    }

    val syncProvider = uiState.providers.firstOrNull { it.id == dialogState.pendingSyncProviderId }
    if (dialogState.showProviderSyncDialog && syncProvider != null) {
        val dismiss = {
            dialogState.showProviderSyncDialog = false
            dialogState.pendingSyncProviderId = null
        }
        PremiumDialog(
            title = stringResource(R.string.settings_sync_dialog_title),
            subtitle = syncProvider.name,
            onDismiss = dismiss,
            footer = {
                PremiumDialogFooterButton(text = stringResource(R.string.settings_cancel), onClick = dismiss)
            }
        ) {
            Text(stringResource(R.string.settings_sync_dialog_subtitle), color = AppColors.textSecondary)
            if (uiState.syncingProviderId == syncProvider.id) {
                ClickableSettingsRow(
                    label = stringResource(R.string.settings_syncing_preparing),
                    value = context.getString(R.string.settings_cancel),
                    onClick = onCancelSync
                )
            } else {
                ClickableSettingsRow(
                    label = stringResource(R.string.settings_sync_option_sync_now),
                    value = syncProvider.serverUrl,
                    onClick = {
                        viewModel.syncProvider(syncProvider.id)
                        dismiss()
                    }
                )
            }
        }
    }

    uiState.providers.firstOrNull { it.id == dialogState.pendingDeleteProviderId }?.let { provider ->
        val dismiss = { dialogState.pendingDeleteProviderId = null }
        PremiumDialog(
            title = stringResource(R.string.settings_delete_provider_title, provider.name),
            onDismiss = dismiss,
            footer = {
                PremiumDialogFooterButton(text = stringResource(R.string.settings_cancel), onClick = dismiss)
                PremiumDialogFooterButton(
                    text = stringResource(R.string.settings_delete),
                    isDestructive = true,
                    onClick = {
                        dismiss()
                        viewModel.deleteProvider(provider.id)
                    }
                )
            }
        ) {
            Text(stringResource(R.string.settings_delete_provider_body), color = AppColors.textSecondary)
        }
    }
}
