/*
 * Draws the settings screen's modal dialogs from the flags and pending ids in a shared
 * SettingsScreenDialogState and from the lists in SettingsUiState. A dialog appears only while its
 * flag is set and, where it needs a provider or combined profile, that id matches an entry in the
 * ui state. Dismissing clears the flag or id, so the dialog disappears on the next composition.
 * Actions go to SettingsViewModel: top navigation changes run in a coroutine launched in the given
 * scope, and the rest are direct calls that are each followed by a dismiss. The combined-profile
 * dialogs keep their draft name and chosen playlists in remembered local state until saved.
 */
package com.bririro.feature.settings.presentation

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.bririro.core.ui.components.TvOutlinedTextField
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
    // A change does not close this dialog: onChange only launches setAppTopLevelDestinations in
    // coroutineScope, and only onDismiss clears the flag.
    if (dialogState.showTopNavigationDialog) {
        TopNavigationDialog(
            destinations = uiState.appTopLevelDestinations,
            onChange = { destinations -> coroutineScope.launch { viewModel.setAppTopLevelDestinations(destinations) } },
            onDismiss = { dialogState.showTopNavigationDialog = false }
        )
    }

    // If the pending id is null or no longer matches a provider, syncProvider is null and nothing
    // is drawn, even though showProviderSyncDialog stays true.
    val syncProvider = uiState.providers.firstOrNull { it.id == dialogState.pendingSyncProviderId }
    if (dialogState.showProviderSyncDialog && syncProvider != null) {
        // Clears both the flag and the id, so reopening the dialog needs both to be set again.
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
            // While this provider is syncing, all sync options are replaced by one row that calls
            // onCancelSync. That row leaves the dialog open, so it switches back to the options
            // once syncingProviderId changes.
            if (uiState.syncingProviderId == syncProvider.id) {
                ClickableSettingsRow(
                    label = stringResource(R.string.settings_syncing_preparing),
                    value = context.getString(R.string.settings_cancel),
                    onClick = onCancelSync
                )
            } else {
                // Full sync of every section, with the server URL shown as the row value. The
                // dialog closes right after the request.
                ClickableSettingsRow(
                    label = stringResource(R.string.settings_sync_option_sync_now),
                    value = syncProvider.serverUrl,
                    onClick = {
                        viewModel.syncProvider(syncProvider.id)
                        dismiss()
                    }
                )
                // The custom sync: the sections chosen (TV, movies and EPG at first, series too for Xtream).
                Text(stringResource(R.string.settings_sync_custom_title), color = AppColors.textSecondary)
                // One toggle row per enum entry. Each click assigns a new collection instead of
                // editing the old one: with {TV, EPG}, clicking TV leaves {EPG} and clicking
                // MOVIES gives {TV, EPG, MOVIES}.
                ProviderSyncSelection.entries.forEach { selection ->
                    val chosen = selection in dialogState.customSyncSelections
                    ClickableSettingsRow(
                        label = stringResource(selection.labelRes()),
                        value = if (chosen) stringResource(R.string.settings_selected) else "",
                        onClick = {
                            dialogState.customSyncSelections =
                                if (chosen) dialogState.customSyncSelections - selection else dialogState.customSyncSelections + selection
                        }
                    )
                }
                // The row is disabled and shows the required hint while nothing is chosen, so
                // syncProviderSections is never reached from here with an empty selection. dismiss
                // does not reset customSyncSelections, so the choice carries over to the next time
                // the dialog opens.
                ClickableSettingsRow(
                    label = stringResource(R.string.settings_sync_option_custom),
                    value = stringResource(
                        if (dialogState.customSyncSelections.isEmpty()) R.string.settings_sync_custom_required else R.string.settings_sync_custom_subtitle
                    ),
                    enabled = dialogState.customSyncSelections.isNotEmpty(),
                    onClick = {
                        viewModel.syncProviderSections(syncProvider.id, dialogState.customSyncSelections)
                        dismiss()
                    }
                )
            }
        }
    }

    // Drawn between the sync and delete dialogs. It reads the same dialogState, so its flags are
    // independent of the ones above.
    CombinedProfileDialogs(uiState, viewModel, dialogState)

    // The delete confirmation has no flag of its own. It shows whenever pendingDeleteProviderId
    // matches a provider, and it vanishes once the id is cleared or the provider leaves the list.
    uiState.providers.firstOrNull { it.id == dialogState.pendingDeleteProviderId }?.let { provider ->
        val dismiss = { dialogState.pendingDeleteProviderId = null }
        // Confirming clears the pending id first and then calls deleteProvider. Cancelling only
        // clears the id.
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

/**
 * Maps each sync section to its label string. The when is exhaustive, so a new enum entry will not
 * compile until it is given a label here.
 */
private fun ProviderSyncSelection.labelRes(): Int = when (this) {
    ProviderSyncSelection.TV -> R.string.settings_sync_option_tv
    ProviderSyncSelection.MOVIES -> R.string.settings_sync_option_movies
    ProviderSyncSelection.SERIES -> R.string.settings_sync_option_series
    ProviderSyncSelection.EPG -> R.string.settings_sync_option_epg
}

/** The combined profiles' create, rename and add-playlist dialogs that the providers section's flags open. */
@Composable
private fun CombinedProfileDialogs(uiState: SettingsUiState, viewModel: SettingsViewModel, dialogState: SettingsScreenDialogState) {
    // Looked up once for both the rename and add dialogs. A missing or stale
    // selectedCombinedProfileId makes it null, which hides both dialogs even if their flags are
    // set.
    val profile = uiState.combinedProfiles.firstOrNull { it.id == dialogState.selectedCombinedProfileId }
    if (dialogState.showCreateCombinedDialog) {
        // These values are remembered inside the if block. When the flag turns false they leave
        // composition and are forgotten, so every new create dialog starts with an empty name and
        // no playlists.
        var name by remember { mutableStateOf("") }
        var chosen by remember { mutableStateOf(listOf<Long>()) }
        val dismiss = { dialogState.showCreateCombinedDialog = false }
        // Save is enabled only with a non-blank name and at least one playlist. The chosen ids are
        // passed in the order they were picked.
        PremiumDialog(
            title = stringResource(R.string.settings_combined_create_title),
            subtitle = stringResource(R.string.settings_combined_create_description),
            onDismiss = dismiss,
            footer = {
                PremiumDialogFooterButton(text = stringResource(R.string.settings_cancel), onClick = dismiss)
                PremiumDialogFooterButton(
                    text = stringResource(R.string.settings_combined_save),
                    enabled = name.isNotBlank() && chosen.isNotEmpty(),
                    onClick = {
                        viewModel.createCombinedProfile(name, chosen)
                        dismiss()
                    }
                )
            }
        ) {
            CombinedProfileNameField(name) { name = it }
            // Each row's value is its 1-based pick position. Picking B then A shows B as "1" and A
            // as "2"; unpicking B renumbers A to "1", and a row that is not picked shows nothing.
            uiState.availableM3uProviders.forEach { provider ->
                val index = chosen.indexOf(provider.id)
                ClickableSettingsRow(
                    label = provider.name,
                    value = if (index >= 0) "${index + 1}" else "",
                    onClick = { chosen = if (index >= 0) chosen - provider.id else chosen + provider.id }
                )
            }
        }
    }
    if (dialogState.showRenameCombinedDialog && profile != null) {
        // Keyed on profile.id, so opening the dialog for another profile seeds the draft with that
        // profile's current name. For the same profile, the draft survives recompositions.
        var name by remember(profile.id) { mutableStateOf(profile.name) }
        val dismiss = { dialogState.showRenameCombinedDialog = false }
        PremiumDialog(
            title = stringResource(R.string.settings_combined_rename_title),
            subtitle = stringResource(R.string.settings_combined_rename_description),
            onDismiss = dismiss,
            footer = {
                PremiumDialogFooterButton(text = stringResource(R.string.settings_cancel), onClick = dismiss)
                PremiumDialogFooterButton(
                    text = stringResource(R.string.settings_combined_save),
                    enabled = name.isNotBlank(),
                    onClick = {
                        viewModel.renameCombinedProfile(profile.id, name)
                        dismiss()
                    }
                )
            }
        ) {
            CombinedProfileNameField(name) { name = it }
        }
    }
    if (dialogState.showAddCombinedMemberDialog && profile != null) {
        val dismiss = { dialogState.showAddCombinedMemberDialog = false }
        // Built as a set of the profile's member provider ids, then used to filter the available
        // M3U providers down to those not yet in the profile.
        val memberIds = profile.members.map { it.providerId }.toSet()
        val candidates = uiState.availableM3uProviders.filter { it.id !in memberIds }
        PremiumDialog(
            title = stringResource(R.string.settings_combined_add_title),
            subtitle = stringResource(R.string.settings_combined_add_description),
            onDismiss = dismiss,
            footer = { PremiumDialogFooterButton(text = stringResource(R.string.settings_cancel), onClick = dismiss) }
        ) {
            // When every available provider is already a member, only this message is shown. Each
            // add closes the dialog, so one open adds a single playlist.
            if (candidates.isEmpty()) Text(stringResource(R.string.settings_combined_all_added), color = AppColors.textSecondary)
            candidates.forEach { provider ->
                ClickableSettingsRow(
                    label = provider.name,
                    value = stringResource(R.string.settings_combined_add),
                    onClick = {
                        viewModel.addProviderToCombinedProfile(profile.id, provider.id)
                        dismiss()
                    }
                )
            }
        }
    }
}

@Composable
private fun CombinedProfileNameField(value: String, onValueChange: (String) -> Unit) {
    // The single-line, full-width name field shared by the create and rename dialogs. Its colours
    // are the default outlined colours, supplied through a lambda.
    TvOutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(stringResource(R.string.settings_combined_name_hint)) },
        singleLine = true,
        colors = { OutlinedTextFieldDefaults.colors() },
        modifier = Modifier.fillMaxWidth()
    )
}
