/*
 * Builds the providers page of settings out of small composables. SettingsCard frames content.
 * ProviderChip and SettingsPillButton are the two clickable building blocks, both drawn on
 * TvClickableSurface with focus scaling turned off. ProviderSettingsCard shows one provider and
 * CombinedM3uProfilesCard shows the combined M3U profiles. Neither holds state of its own: every
 * value comes in as a parameter, and every action goes out through a callback that receives the
 * relevant ids.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.components.TvEmptyState
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.core.ui.theme.onBackground
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.secondary
import com.bririro.core.ui.theme.surface
import com.bririro.core.ui.theme.surfaceHighlight
import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.AppTimeFormat
import com.bririro.domain.model.CombinedM3uProfile
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.ProviderType
import com.bririro.domain.repository.ProviderSyncReport
import com.bririro.domain.settings.DatabaseMaintenanceSnapshot
import com.bririro.feature.settings.R

/** A bordered card of the providers page; emphasized draws it on the stronger surface. */
@Composable
internal fun SettingsCard(
    modifier: Modifier = Modifier,
    emphasized: Boolean = false,
    content: @Composable ColumnScope.() -> Unit
) {
    // Order matters in this modifier chain. The background and border are drawn on the card's
    // outer bounds, and the padding comes last, so children sit 14dp inside the border. An
    // emphasized card uses surfaceHighlight at 40% alpha instead of the plain surface.
    Column(
        modifier = modifier
            .background(if (emphasized) surfaceHighlight.copy(alpha = 0.4f) else surface, RoundedCornerShape(12.dp))
            .border(1.dp, surfaceHighlight, RoundedCornerShape(12.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        content = content
    )
}

@Composable
internal fun SettingsProviderEmptyState(onAddProvider: () -> Unit) {
    // Emits the empty state and the add button as two siblings with no container, so the caller's
    // layout decides how they are arranged.
    TvEmptyState(
        title = stringResource(R.string.settings_no_providers),
        subtitle = stringResource(R.string.settings_no_providers_subtitle),
        modifier = Modifier.fillMaxWidth()
    )
    SettingsPillButton(stringResource(R.string.settings_add_provider), onAddProvider)
}

/** One provider of the selector: its name, type and whether it is the active one. */
@Composable
internal fun ProviderSelectorTab(
    provider: LegacyProvider,
    isSelected: Boolean,
    isActive: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    ProviderChip(
        label = provider.name,
        subtitle = listOfNotNull(provider.type.label(), stringResource(R.string.settings_active).takeIf { isActive }).joinToString(" · "),
        selected = isSelected,
        active = isActive,
        onClick = onClick,
        modifier = modifier
    )
}

@Composable
internal fun ProviderChip(
    label: String,
    subtitle: String,
    selected: Boolean,
    active: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // selected and active are styled separately. selected tints the container with primary at 25%
    // alpha, and active colours the label primary. A focused chip uses 40% alpha whether or not it
    // is selected.
    TvClickableSurface(
        onClick = onClick,
        modifier = modifier,
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(10.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) primary.copy(alpha = 0.25f) else surface,
            focusedContainerColor = primary.copy(alpha = 0.4f)
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f)
    ) {
        Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
            Text(label, style = MaterialTheme.typography.titleSmall, color = if (active) primary else onBackground)
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = onSurfaceDim)
        }
    }
}

@Composable
private fun SettingsPillButton(text: String, onClick: () -> Unit, enabled: Boolean = true, modifier: Modifier = Modifier) {
    // A disabled pill is still drawn but does not run onClick. Callers use this for moves at the
    // list edges and for actions whose preconditions fail.
    TvClickableSurface(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier,
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(6.dp)),
        colors = ClickableSurfaceDefaults.colors(containerColor = primary.copy(alpha = 0.15f), focusedContainerColor = primary.copy(alpha = 0.35f)),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f)
    ) {
        Text(text, modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp), color = primary, style = MaterialTheme.typography.labelSmall)
    }
}

/**
 * Because this when is an expression over an enum, adding a ProviderType fails to compile until it
 * gets a label here.
 */
private fun ProviderType.label(): String = when (this) {
    ProviderType.XTREAM_CODES -> "Xtream Codes"
    ProviderType.STALKER_PORTAL -> "Stalker"
    ProviderType.M3U -> "M3U"
    ProviderType.JELLYFIN -> "Jellyfin"
}

/**
 * The selected provider's card: its address and state, its actions (set active, sync, edit,
 * delete, category controls), the last sync's warnings with their retries, an M3U provider's
 * classification and the index and database state.
 */
@Composable
internal fun ProviderSettingsCard(
    provider: LegacyProvider,
    isActive: Boolean,
    isSyncing: Boolean,
    appTimeFormat: AppTimeFormat,
    onboardingPhase: String?,
    onboardingState: XtreamLiveOnboardingUiModel?,
    indexSectionStatus: List<String>,
    diagnostics: ProviderSyncReport?,
    databaseMaintenance: DatabaseMaintenanceSnapshot?,
    warnings: List<String>,
    onRetryWarningAction: (ProviderWarningAction) -> Unit,
    onSetActive: () -> Unit,
    onSyncSelect: () -> Unit,
    onDelete: () -> Unit,
    onEdit: () -> Unit,
    onNavigateToParentalControl: () -> Unit,
    onSetVodClassificationEnabled: (Boolean) -> Unit,
    onRefreshClassification: () -> Unit,
    vodClassificationEnabled: Boolean,
    targetItemId: String? = null,
    targetFocusModifier: Modifier = Modifier
) {
    // The card is emphasized exactly when the provider is the active one, which matches the
    // separate active pill and the hidden set-active button below.
    SettingsCard(modifier = Modifier.fillMaxWidth(), emphasized = isActive) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(provider.name, style = MaterialTheme.typography.titleMedium, color = onBackground, modifier = Modifier.weight(1f))
            if (isActive) StatusTonePill(stringResource(R.string.settings_active), primary)
            // When a last sync report exists, its status text is shown as a second pill in the
            // secondary colour.
            diagnostics?.status?.let { StatusTonePill(it, secondary) }
        }
        Text(provider.serverUrl, style = MaterialTheme.typography.bodySmall, color = onSurfaceDim)
        // A null onboardingPhase is dropped by listOfNotNull, leaving only the state's label.
        onboardingState?.let { state ->
            Text(listOfNotNull(stringResource(state.label), onboardingPhase).joinToString(" · "), style = MaterialTheme.typography.bodySmall, color = secondary)
        }
        if (!isActive) SettingsPillButton(stringResource(R.string.settings_set_active), onSetActive)
        // The provider counts as connected unless its status is ERROR. Connect and refresh both
        // call onSyncSelect, and syncing is always allowed here. The tutorial highlight key and
        // focus modifier are passed through unchanged.
        ProviderActionButtons(
            connected = provider.status != com.bririro.domain.model.ProviderStatus.ERROR,
            syncing = isSyncing,
            canSync = true,
            onConnect = onSyncSelect,
            onRefresh = onSyncSelect,
            onEdit = onEdit,
            onDelete = onDelete,
            onParentalControl = onNavigateToParentalControl,
            highlightKey = targetItemId,
            tutorialModifier = targetFocusModifier
        )
        // The warnings panel is composed only when the last sync left warnings, and each retry it
        // offers comes back through onRetryWarningAction.
        if (warnings.isNotEmpty()) {
            ProviderSyncWarningsPanel(provider.type, warnings, isSyncing, onRetryWarningAction)
        }
        if (provider.type == ProviderType.M3U) {
            // The label is read once during composition and then set as the switch's content
            // description through semantics, because the semantics lambda cannot call
            // stringResource.
            val switchLabel = stringResource(R.string.settings_m3u_vod_classification_title)
            ProviderM3uOptionsPanel(
                checked = vodClassificationEnabled,
                syncing = isSyncing,
                onToggleM3uVodClassification = onSetVodClassificationEnabled,
                onRefreshM3uClassification = onRefreshClassification,
                toggleModifier = Modifier.semantics { contentDescription = switchLabel }
            )
        }
        // Each index section status gets its own line.
        if (indexSectionStatus.isNotEmpty()) {
            Text(indexSectionStatus.joinToString("\n"), style = MaterialTheme.typography.bodySmall, color = onSurfaceDim)
        }
        // The catalogue stat adds channel, movie and series rows, so 120 + 40 + 10 shows 170. The
        // activity stat adds playback history rows and favourite rows.
        databaseMaintenance?.let { maintenance ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                SettingsOverviewStat(stringResource(R.string.settings_database_catalog_rows), (maintenance.channelRows + maintenance.movieRows + maintenance.seriesRows).toString())
                SettingsOverviewStat(stringResource(R.string.settings_database_activity_rows), (maintenance.playbackHistoryRows + maintenance.favoriteRows).toString())
            }
        }
    }
}

/**
 * The combined M3U profiles: one chip per profile, and the selected profile's members with their
 * switches, order and removal, and the profile's actions.
 */
@Composable
internal fun CombinedM3uProfilesCard(
    profiles: List<CombinedM3uProfile>,
    availableProviders: List<LegacyProvider>,
    selectedProfileId: Long?,
    activeLiveSource: ActiveLiveSource?,
    onSelectProfile: (Long) -> Unit,
    onCreateProfile: () -> Unit,
    onActivateProfile: (Long) -> Unit,
    onDeleteProfile: (Long) -> Unit,
    onRenameProfile: (Long) -> Unit,
    onAddMember: (Long) -> Unit,
    onRemoveMember: (Long, Long) -> Unit,
    onSetMemberEnabled: (Long, Long, Boolean) -> Unit,
    onMoveMember: (Long, Long, Boolean) -> Unit,
    targetItemId: String? = null,
    targetFocusModifier: Modifier = Modifier
) {
    SettingsCard(modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.settings_combined_section_title), style = MaterialTheme.typography.titleMedium, color = onBackground)
        Text(stringResource(R.string.settings_combined_section_description), style = MaterialTheme.typography.bodySmall, color = onSurfaceDim)
        // An empty profile list shows only the none text in place of the chip row. The create
        // button below is still shown.
        if (profiles.isEmpty()) {
            Text(stringResource(R.string.settings_combined_none), style = MaterialTheme.typography.bodySmall, color = onSurfaceDim)
        } else {
            // A null active source is replaced by a provider source with id -1, so the chip
            // content always receives a non-null source. The chip content is built once and then
            // called for each index.
            val chip = CombinedM3uProfileItemContent(profiles, activeLiveSource ?: ActiveLiveSource.ProviderSource(-1L), selectedProfileId, onSelectProfile)
            LazyRow(contentPadding = PaddingValues(bottom = 6.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Keys are profile ids, so each chip keeps its own state when the list changes.
                // LazyRow requires these keys to be unique.
                items(count = profiles.size, key = { profiles[it].id }) { index -> chip(this, index) }
            }
        }
        // Creating a profile needs at least two providers, so with zero or one the button is
        // disabled and the explanation below is shown. The tutorial focus modifier goes to this
        // button only when the target id is "sources.combined".
        SettingsPillButton(
            stringResource(R.string.settings_combined_create),
            onCreateProfile,
            enabled = availableProviders.size >= 2,
            modifier = if (targetItemId == "sources.combined") targetFocusModifier else Modifier
        )
        if (availableProviders.size < 2) {
            Text(stringResource(R.string.settings_combined_no_playlists), style = MaterialTheme.typography.bodySmall, color = onSurfaceDim)
        }
        // When no profile matches selectedProfileId, including when it is null, the lambda returns
        // here. The card then ends after the create button, with no member list or profile
        // actions.
        val profile = profiles.firstOrNull { it.id == selectedProfileId } ?: return@SettingsCard
        // The profile is active only when the live source is a combined source carrying this
        // profile's id. A plain provider source or a null source never counts.
        val isActive = (activeLiveSource as? ActiveLiveSource.CombinedM3uSource)?.profileId == profile.id
        Text(profile.name, style = MaterialTheme.typography.titleSmall, color = onBackground)
        if (profile.members.isEmpty()) {
            Text(stringResource(R.string.settings_combined_empty), style = MaterialTheme.typography.bodySmall, color = onSurfaceDim)
        }
        // Members are listed by ascending priority, and the displayed position is the sorted index
        // plus one. When a member's provider is missing from availableProviders, a fallback string
        // formatted with its provider id is used as the name.
        profile.members.sortedBy { it.priority }.forEachIndexed { index, member ->
            val name = availableProviders.firstOrNull { it.id == member.providerId }?.name
                ?: stringResource(R.string.settings_combined_playlist_fallback, member.providerId)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    "${index + 1}. $name · " + stringResource(if (member.enabled) R.string.settings_combined_member_enabled else R.string.settings_combined_member_disabled),
                    style = MaterialTheme.typography.bodySmall,
                    color = onBackground,
                    modifier = Modifier.weight(1f)
                )
                // The button names the action it performs rather than the current state: an
                // enabled member shows the disabled text, and a disabled one shows the include
                // action. The click passes the negated flag.
                SettingsPillButton(
                    stringResource(if (member.enabled) R.string.settings_combined_member_disabled else R.string.settings_combined_member_include_action) + ": $name",
                    { onSetMemberEnabled(profile.id, member.providerId, !member.enabled) }
                )
                // Moving up is disabled on the first sorted row. The last argument, true for up
                // and false for down, tells onMoveMember which way to move.
                SettingsPillButton(stringResource(R.string.settings_combined_move_up) + ": $name", { onMoveMember(profile.id, member.providerId, true) }, enabled = index > 0)
                // Moving down is disabled on the last row. The sorted list has the same size as
                // members, so lastIndex matches it.
                SettingsPillButton(stringResource(R.string.settings_combined_move_down) + ": $name", { onMoveMember(profile.id, member.providerId, false) }, enabled = index < profile.members.lastIndex)
                SettingsPillButton(stringResource(R.string.settings_combined_remove) + ": $name", { onRemoveMember(profile.id, member.providerId) })
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The use-live button is hidden while this profile is already active, and it stays
            // disabled until at least one member is enabled.
            if (!isActive) SettingsPillButton(stringResource(R.string.settings_combined_use_live), { onActivateProfile(profile.id) }, enabled = profile.members.any { it.enabled })
            SettingsPillButton(stringResource(R.string.settings_combined_add_playlist), { onAddMember(profile.id) })
            SettingsPillButton(stringResource(R.string.settings_combined_rename), { onRenameProfile(profile.id) })
            SettingsPillButton(stringResource(R.string.settings_combined_delete), { onDeleteProfile(profile.id) })
        }
    }
}
