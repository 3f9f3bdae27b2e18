/*
 * Adds the provider-management rows to a lazy settings list. With no providers it shows an
 * empty-state card with an add action; otherwise it shows a tab row for picking one provider, that
 * provider's settings card and the combined M3U profiles card. An add-provider button follows in
 * either case. Tab selection lives in saveable local state, while dialog and pending-action flags
 * are written into the shared SettingsProviderSectionState for other code to act on. Data changes
 * go through SettingsViewModel calls that carry the selected provider's or profile's id.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.ProviderType
import com.bririro.feature.settings.R

/**
 * Emits one item when the list is empty and two otherwise. When targetItemId matches one of the
 * string keys checked here, targetFocusModifier is attached to that control; both values are also
 * passed down to the child cards.
 */
internal fun LazyListScope.providerSection(
    uiState: SettingsUiState,
    onAddProvider: () -> Unit,
    onEditProvider: (LegacyProvider) -> Unit,
    onNavigateToParentalControl: (Long) -> Unit,
    viewModel: SettingsViewModel,
    providerState: SettingsProviderSectionState,
    targetItemId: String? = null,
    targetFocusModifier: Modifier = Modifier
) {
    // Only this branch runs on an empty list, so the providers.first() calls in the other branch
    // never run on an empty list.
    if (uiState.providers.isEmpty()) {
        item {
            SettingsCard(
                modifier = Modifier.fillMaxWidth(),
                emphasized = true
            ) {
                SettingsProviderEmptyState(
                    onAddProvider = onAddProvider
                )
                Spacer(modifier = Modifier.height(10.dp))
            }
        }
    } else {
        item {
            val providers = uiState.providers
            val activeProviderId = uiState.activeProviderId
            // Keyed on providers and activeProviderId, so the saved state is recreated whenever
            // either changes. It starts at the active id or else the first provider's id; for
            // example, an active id of null and providers with ids 7 and 9 give 7.
            val selectedProviderId = rememberSaveable(providers, activeProviderId) {
                mutableStateOf(activeProviderId ?: providers.first().id)
            }

            // Fall back to the active (or first) provider when the selected one no longer exists
            LaunchedEffect(providers, activeProviderId) {
                // If the stored id is still among the current ids, the user's pick is left alone;
                // otherwise it is reset.
                val providerIds = providers.map { it.id }.toSet()
                if (selectedProviderId.value !in providerIds) {
                    selectedProviderId.value = activeProviderId ?: providers.first().id
                }
            }

            // This fallback covers the frames before the effect has reset a stale id, so the
            // settings card always gets a provider.
            val selectedProvider = providers.firstOrNull { it.id == selectedProviderId.value }
                ?: providers.first()

            Text(
                stringResource(R.string.settings_provider_selector_hint),
                style = MaterialTheme.typography.bodySmall,
                color = onSurfaceDim,
                modifier = Modifier.padding(bottom = 10.dp)
            )

            LazyRow(
                contentPadding = PaddingValues(bottom = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Tabs are keyed by id. isSelected compares against the resolved selectedProvider
                // rather than the raw state, so a stale stored id still highlights the fallback
                // tab.
                items(providers, key = { it.id }) { provider ->
                    val isSelected = provider.id == selectedProvider.id
                    val isActive = provider.id == activeProviderId
                    ProviderSelectorTab(
                        provider = provider,
                        isSelected = isSelected,
                        isActive = isActive,
                        onClick = { selectedProviderId.value = provider.id },
                        modifier = if (targetItemId == "sources.active_provider" && provider.id == selectedProvider.id) {
                            // The focus target goes only on the selected tab, so exactly one tab
                            // carries it for the "sources.active_provider" key.
                            targetFocusModifier
                        } else {
                            Modifier
                        }
                    )
                }
            }

            // Per-provider data is looked up by the selected id. Missing map entries give null, or
            // an empty collection where orEmpty is used. Every callback captures the
            // selectedProvider of the current composition.
            ProviderSettingsCard(
                provider = selectedProvider,
                isActive = uiState.activeProviderId == selectedProvider.id,
                isSyncing = uiState.isSyncing,
                appTimeFormat = uiState.appTimeFormat,
                onboardingPhase = uiState.xtreamLiveOnboardingPhaseByProvider[selectedProvider.id],
                onboardingState = uiState.xtreamLiveOnboardingByProvider[selectedProvider.id],
                indexSectionStatus = uiState.xtreamIndexSectionStatusByProvider[selectedProvider.id].orEmpty(),
                diagnostics = uiState.diagnosticsByProvider[selectedProvider.id],
                databaseMaintenance = uiState.databaseMaintenance,
                warnings = uiState.syncWarningsByProvider[selectedProvider.id].orEmpty(),
                onRetryWarningAction = { action -> viewModel.retryWarningAction(selectedProvider.id, action) },
                onSetActive = { viewModel.setActiveProvider(selectedProvider.id) },
                onSyncSelect = {
                    providerState.pendingSyncProviderId = selectedProvider.id
                    providerState.customSyncSelections = buildSet {
                        // Sync only records the pending provider and a default selection set, then
                        // raises the dialog flag; whatever reads providerState is expected to show
                        // the dialog and start the sync.
                        add(ProviderSyncSelection.TV)
                        add(ProviderSyncSelection.MOVIES)
                        add(ProviderSyncSelection.EPG)
                        // TV, movies and EPG are always preselected, and series is added only for
                        // Xtream Codes providers. Any other type gets a three-entry set.
                        if (selectedProvider.type == ProviderType.XTREAM_CODES) {
                            add(ProviderSyncSelection.SERIES)
                        }
                    }
                    providerState.showProviderSyncDialog = true
                },
                onDelete = { providerState.pendingDeleteProviderId = selectedProvider.id },
                onEdit = { onEditProvider(selectedProvider) },
                onNavigateToParentalControl = { onNavigateToParentalControl(selectedProvider.id) },
                onSetVodClassificationEnabled = { enabled ->
                    viewModel.setM3uVodClassificationEnabled(selectedProvider.id, enabled)
                },
                onRefreshClassification = {
                    viewModel.refreshProviderClassification(selectedProvider.id)
                },
                vodClassificationEnabled = selectedProvider.id !in uiState.m3uVodClassificationDisabled,
                targetItemId = targetItemId,
                targetFocusModifier = targetFocusModifier
            )

            Spacer(modifier = Modifier.height(18.dp))

            // The profile selection and the create, rename and add-member dialog flags are kept in
            // providerState. Rename and add-member set the selected profile id first, so the
            // dialog knows which profile it edits.
            CombinedM3uProfilesCard(
                profiles = uiState.combinedProfiles,
                availableProviders = uiState.availableM3uProviders,
                selectedProfileId = providerState.selectedCombinedProfileId,
                activeLiveSource = uiState.activeLiveSource,
                onSelectProfile = { providerState.selectedCombinedProfileId = it },
                onCreateProfile = { providerState.showCreateCombinedDialog = true },
                onActivateProfile = { viewModel.setActiveCombinedProfile(it) },
                onDeleteProfile = { profileId ->
                    if (providerState.selectedCombinedProfileId == profileId) {
                        // The selection is cleared before the delete request, so providerState
                        // never keeps pointing at the profile being removed.
                        providerState.selectedCombinedProfileId = null
                    }
                    viewModel.deleteCombinedProfile(profileId)
                },
                onRenameProfile = {
                    providerState.selectedCombinedProfileId = it
                    providerState.showRenameCombinedDialog = true
                },
                onAddMember = {
                    providerState.selectedCombinedProfileId = it
                    providerState.showAddCombinedMemberDialog = true
                },
                onRemoveMember = { profileId, providerId ->
                    viewModel.removeProviderFromCombinedProfile(profileId, providerId)
                },
                onSetMemberEnabled = { profileId, providerId, enabled ->
                    viewModel.setCombinedProviderEnabled(profileId, providerId, enabled)
                },
                onMoveMember = { profileId, providerId, up ->
                    viewModel.moveCombinedProvider(profileId, providerId, up)
                },
                targetItemId = targetItemId,
                targetFocusModifier = targetFocusModifier
            )
        }
    }

    // This item sits outside the if, so the add button is emitted after either branch. When the
    // list is empty, the empty-state card also offers its own add action.
    item {
        // A focused scale of 1 keeps the size unchanged on focus. Focus is shown only by the
        // container alpha rising from 0.15 to 0.3, and the "sources.add" key receives the focus
        // target.
        TvClickableSurface(
            onClick = onAddProvider,
            modifier = Modifier
                .fillMaxWidth()
                .then(if (targetItemId == "sources.add") targetFocusModifier else Modifier),
            shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(8.dp)),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = primary.copy(alpha = 0.15f),
                focusedContainerColor = primary.copy(alpha = 0.3f)
            ),
            scale = ClickableSurfaceDefaults.scale(focusedScale = 1f)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(stringResource(R.string.settings_add_provider), style = MaterialTheme.typography.labelSmall, color = primary)
                Spacer(modifier = Modifier.width(10.dp))
                // The subtitle takes whatever content colour the surface provides, while the title
                // uses the primary colour.
                Text(stringResource(R.string.settings_add_provider_subtitle), style = MaterialTheme.typography.labelSmall, color = androidx.tv.material3.LocalContentColor.current)
            }
        }
    }
}
