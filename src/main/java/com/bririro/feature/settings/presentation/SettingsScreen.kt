package com.bririro.feature.settings.presentation

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.core.navigation.AppDestination
import com.bririro.core.ui.components.TvOutlinedTextField
import com.bririro.core.ui.components.dialogs.PinDialog
import com.bririro.core.ui.components.dialogs.PremiumDialog
import com.bririro.core.ui.components.dialogs.PremiumDialogFooterButton
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.theme.primary
import com.bririro.domain.manager.BackupConflictStrategy
import com.bririro.domain.model.ExternalPlaybackMode
import com.bririro.domain.model.LegacyProvider
import com.bririro.feature.settings.R
import com.bririro.feature.settings.parental.ParentalControlGroupScreen
import kotlinx.coroutines.launch

private val SUBTITLE_SCALES = listOf(
    0.75f to R.string.settings_subtitle_size_small,
    1f to R.string.settings_subtitle_size_default,
    1.25f to R.string.settings_subtitle_size_large,
    1.5f to R.string.settings_subtitle_size_extra_large
)

private const val CRASH_REPORT_PREVIEW_LINES = 12

/** Which PIN the parental PIN dialog asks for next. */
private enum class PinStage { CURRENT, NEW }

/**
 * The settings screen: the categories on the left, the chosen category's settings on the right.
 * A backup file handed to the app (backupImportUri) opens the backup category with it offered for
 * restore.
 */
@Composable
fun SettingsScreen(
    backupImportUri: String?,
    scaffold: @Composable (AppDestination, String, String, Boolean, Boolean, @Composable ColumnScope.() -> Unit) -> Unit,
    onAddProvider: () -> Unit,
    onEditProvider: (LegacyProvider) -> Unit,
    viewModel: SettingsViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    var category by rememberSaveable {
        mutableStateOf(if (backupImportUri != null) SettingsCategory.BACKUP else SettingsCategory.SOURCES)
    }
    var parentalProviderId by rememberSaveable { mutableStateOf<Long?>(null) }
    var searchQuery by rememberSaveable { mutableStateOf("") }
    val context = LocalContext.current
    val resultFocusRequester = remember { FocusRequester() }
    val resultPlaced = remember { mutableStateOf(false) }
    var compactNavigation by remember {
        mutableStateOf(SettingsCompactNavigationState.categories(if (backupImportUri != null) SettingsCategory.BACKUP else SettingsCategory.SOURCES))
    }
    var pendingDeleteProvider by remember { mutableStateOf<LegacyProvider?>(null) }
    var pinStage by remember { mutableStateOf<PinStage?>(null) }
    var pinError by remember { mutableStateOf<String?>(null) }
    var restoreUri by rememberSaveable { mutableStateOf(backupImportUri) }
    val scope = rememberCoroutineScope()
    val incorrectPin = stringResource(R.string.home_incorrect_pin)
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        uri?.let { viewModel.exportBackup(it.toString()) }
    }
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { restoreUri = it.toString() }
    }

    scaffold(
        AppDestination.Settings(backupImportUri),
        stringResource(R.string.settings_title),
        "",
        rememberIsTelevisionDevice(),
        true
    ) {
        SettingsAdaptiveLayout(
            showNavigation = compactNavigation.pane == SettingsCompactPane.CATEGORIES,
            navigation = { compact ->
                Column(
                    modifier = (if (compact) Modifier.fillMaxWidth() else Modifier.width(280.dp).padding(end = SettingsDesignTokens.space16))
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space4)
                ) {
                    TvOutlinedTextField(
                        value = searchQuery,
                        onValueChange = { searchQuery = it },
                        label = { Text(stringResource(R.string.settings_search_hint)) },
                        singleLine = true,
                        colors = { OutlinedTextFieldDefaults.colors() },
                        modifier = Modifier.fillMaxWidth()
                    )
                    SettingsCategory.entries.forEach { entry ->
                        ClickableSettingsRow(
                            label = stringResource(entry.title),
                            value = if (entry == category) stringResource(R.string.settings_selected) else "",
                            onClick = {
                                category = entry
                                parentalProviderId = null
                                compactNavigation = compactNavigation.openCategory(entry)
                            }
                        )
                    }
                }
            }
        ) { compact ->
            BackHandler(enabled = compact && compactNavigation.pane == SettingsCompactPane.CONTENT) {
                (compactNavigation.back() as? SettingsCompactBackResult.Navigate)?.let { compactNavigation = it.state }
            }
            Column(modifier = Modifier.fillMaxSize()) {
                uiState.successMessage?.let { message ->
                    ClickableSettingsRow(label = message, value = stringResource(R.string.settings_dismiss), onClick = viewModel::dismissMessage)
                }
                uiState.errorMessage?.let { message ->
                    ClickableSettingsRow(label = message, value = stringResource(R.string.settings_dismiss), onClick = viewModel::dismissError)
                }
                val controlsFor = parentalProviderId
                val results = searchSettings(searchQuery, context::getString)
                if (searchQuery.isNotBlank()) {
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space4)
                    ) {
                        item(key = "search_title") {
                            SettingsSectionTitle(
                                stringResource(if (results.isEmpty()) R.string.settings_search_no_results else R.string.settings_search_results)
                            )
                        }
                        val content = SettingsSearchItemContent(
                            items = results,
                            onResultSelected = { entry ->
                                searchQuery = ""
                                category = entry.category
                                parentalProviderId = null
                                compactNavigation = compactNavigation.openCategory(entry.category)
                            },
                            returnResultId = null,
                            resultFocusRequester = resultFocusRequester,
                            resultPlaced = resultPlaced
                        )
                        items(count = results.size, key = { results[it].id }) { index -> content(this, index) }
                    }
                } else if (controlsFor != null) {
                    ParentalControlGroupScreen(providerId = controlsFor, onBack = { parentalProviderId = null })
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)
                    ) {
                        category.pages.forEach { page ->
                            item(key = "page_${page.name}") { SettingsSectionTitle(stringResource(page.title)) }
                            when (page) {
                                SettingsPage.PROVIDERS -> providersPage(
                                    uiState = uiState,
                                    viewModel = viewModel,
                                    onAddProvider = onAddProvider,
                                    onEditProvider = onEditProvider,
                                    onDelete = { pendingDeleteProvider = it },
                                    onCategoryControls = { parentalProviderId = it.id }
                                )
                                SettingsPage.CONTROLS -> controlsPage(uiState, viewModel)
                                SettingsPage.SUBTITLES -> item(key = "subtitle_size") {
                                    val current = SUBTITLE_SCALES.minBy { kotlin.math.abs(it.first - uiState.subtitleTextScale) }
                                    ClickableSettingsRow(
                                        label = stringResource(R.string.settings_subtitle_size),
                                        value = stringResource(current.second),
                                        onClick = {
                                            val next = SUBTITLE_SCALES[(SUBTITLE_SCALES.indexOf(current) + 1) % SUBTITLE_SCALES.size]
                                            viewModel.setSubtitleTextScale(next.first)
                                        }
                                    )
                                }
                                SettingsPage.PARENTAL -> item(key = "parental_pin") {
                                    ClickableSettingsRow(
                                        label = stringResource(R.string.settings_parental_pin),
                                        value = stringResource(if (uiState.hasParentalPin) R.string.settings_change_pin else R.string.settings_set_pin),
                                        onClick = {
                                            pinError = null
                                            pinStage = if (uiState.hasParentalPin) PinStage.CURRENT else PinStage.NEW
                                        }
                                    )
                                }
                                SettingsPage.LOCAL_BACKUP -> backupPage(
                                    restoreUri = restoreUri,
                                    onExport = { exportLauncher.launch("bririro-backup.json") },
                                    onPick = { importLauncher.launch(arrayOf("application/json", "*/*")) },
                                    onRestore = { uri, strategy ->
                                        restoreUri = null
                                        viewModel.importBackup(uri, strategy)
                                    }
                                )
                                SettingsPage.EPG_SOURCES -> epgSourcesPage(uiState, viewModel)
                                SettingsPage.NETWORK -> speedTestPage(uiState, viewModel)
                                SettingsPage.APP_INFO -> appInfoPage(uiState, viewModel)
                                SettingsPage.TRAKT -> {
                                    item(key = "trakt") { TraktSettingsSection() }
                                    item(key = "trakt_lists") { TraktCustomListsSettings() }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    pendingDeleteProvider?.let { provider ->
        PremiumDialog(
            title = stringResource(R.string.settings_delete_provider_title, provider.name),
            onDismiss = { pendingDeleteProvider = null },
            footer = {
                PremiumDialogFooterButton(text = stringResource(R.string.settings_cancel), onClick = { pendingDeleteProvider = null })
                PremiumDialogFooterButton(
                    text = stringResource(R.string.settings_delete),
                    isDestructive = true,
                    onClick = {
                        pendingDeleteProvider = null
                        viewModel.deleteProvider(provider.id)
                    }
                )
            }
        ) {
            Text(stringResource(R.string.settings_delete_provider_body), color = AppColors.textSecondary)
        }
    }

    uiState.crashReportText?.let { text ->
        PremiumDialog(
            title = stringResource(R.string.settings_crash_report_view_title),
            onDismiss = viewModel::dismissCrashReport,
            footer = {
                PremiumDialogFooterButton(text = stringResource(R.string.settings_dismiss), onClick = viewModel::dismissCrashReport)
                PremiumDialogFooterButton(
                    text = stringResource(R.string.settings_crash_report_delete),
                    isDestructive = true,
                    onClick = viewModel::deleteCrashReport
                )
            }
        ) {
            Text(text.lines().take(CRASH_REPORT_PREVIEW_LINES).joinToString("\n"), color = AppColors.textSecondary)
        }
    }

    pinStage?.let { stage ->
        PinDialog(
            onDismissRequest = { pinStage = null },
            onPinEntered = { pin ->
                when (stage) {
                    PinStage.CURRENT -> scope.launch {
                        if (viewModel.verifyParentalPin(pin)) {
                            pinError = null
                            pinStage = PinStage.NEW
                        } else {
                            pinError = incorrectPin
                        }
                    }
                    PinStage.NEW -> {
                        pinStage = null
                        viewModel.changeParentalPin(pin)
                    }
                }
            },
            title = stringResource(if (stage == PinStage.CURRENT) R.string.settings_enter_pin else R.string.settings_enter_new_pin),
            cancelLabel = stringResource(R.string.pin_dialog_cancel),
            message = pinError
        )
    }
}

private fun LazyListScope.providersPage(
    uiState: SettingsUiState,
    viewModel: SettingsViewModel,
    onAddProvider: () -> Unit,
    onEditProvider: (LegacyProvider) -> Unit,
    onDelete: (LegacyProvider) -> Unit,
    onCategoryControls: (LegacyProvider) -> Unit
) {
    if (uiState.providers.isEmpty()) {
        item(key = "no_providers") {
            SettingsRow(
                label = stringResource(R.string.settings_no_providers),
                value = stringResource(R.string.settings_no_providers_subtitle)
            )
        }
    }
    uiState.providers.forEach { provider ->
        item(key = "provider_${provider.id}") {
            val isActive = provider.id == uiState.activeProviderId
            Column(verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
                SettingsRow(
                    label = provider.name,
                    value = (if (isActive) stringResource(R.string.settings_active) + " · " else "") + provider.serverUrl
                )
                Row(horizontalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
                    if (!isActive) {
                        CompactSettingsActionChip(
                            label = stringResource(R.string.settings_set_active),
                            color = primary,
                            onClick = { viewModel.setActiveProvider(provider.id) }
                        )
                    }
                    ProviderActionButtons(
                        connected = true,
                        syncing = false,
                        canSync = true,
                        onConnect = { viewModel.syncProvider(provider.id) },
                        onRefresh = { viewModel.syncProvider(provider.id) },
                        onEdit = { onEditProvider(provider) },
                        onDelete = { onDelete(provider) },
                        onParentalControl = { onCategoryControls(provider) }
                    )
                }
            }
        }
    }
    item(key = "add_provider") {
        ClickableSettingsRow(
            label = stringResource(R.string.settings_add_provider),
            value = stringResource(R.string.settings_add_provider_subtitle),
            onClick = onAddProvider
        )
    }
}

private fun LazyListScope.controlsPage(uiState: SettingsUiState, viewModel: SettingsViewModel) {
    item(key = "external_playback") {
        var choosing by remember { mutableStateOf(false) }
        ClickableSettingsRow(
            label = stringResource(R.string.settings_external_playback),
            value = stringResource(
                if (uiState.playerExternalPlaybackMode == ExternalPlaybackMode.INTERNAL_PLAYER) R.string.settings_external_playback_mode_internal
                else R.string.settings_external_playback_mode_external
            ),
            onClick = { choosing = true }
        )
        if (choosing) {
            ExternalPlaybackModeDialog(uiState.playerExternalPlaybackMode, onDismiss = { choosing = false }) { mode ->
                viewModel.setPlayerExternalPlaybackMode(mode)
                choosing = false
            }
        }
    }
    item(key = "live_clock") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_live_clock),
            value = stringResource(R.string.settings_live_clock_subtitle),
            checked = uiState.playerLiveClockEnabled,
            onCheckedChange = viewModel::setPlayerLiveClockEnabled
        )
    }
    item(key = "media_session") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_media_session),
            value = stringResource(R.string.settings_media_session_subtitle),
            checked = uiState.playerMediaSessionEnabled,
            onCheckedChange = viewModel::setPlayerMediaSessionEnabled
        )
    }
    item(key = "zap_auto_revert") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_zap_auto_revert),
            value = stringResource(R.string.settings_zap_auto_revert_subtitle),
            checked = uiState.zapAutoRevert,
            onCheckedChange = viewModel::setZapAutoRevert
        )
    }
    item(key = "fast_retry") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_fast_retry_on_transient_failures),
            value = stringResource(R.string.settings_fast_retry_on_transient_failures_subtitle),
            checked = uiState.playerFastRetryOnTransientFailures,
            onCheckedChange = viewModel::setPlayerFastRetryOnTransientFailures
        )
    }
    item(key = "confirm_close") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_confirm_close_playback),
            value = stringResource(R.string.settings_confirm_close_playback_subtitle),
            checked = uiState.playerConfirmClosePlayback,
            onCheckedChange = viewModel::setPlayerConfirmClosePlayback
        )
    }
    item(key = "auto_play_next") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_auto_play_next_episode),
            value = stringResource(R.string.settings_auto_play_next_episode_subtitle),
            checked = uiState.autoPlayNextEpisode,
            onCheckedChange = viewModel::setAutoPlayNextEpisode
        )
    }
    item(key = "prevent_standby") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_prevent_standby),
            value = stringResource(R.string.settings_prevent_standby_subtitle),
            checked = uiState.preventStandbyDuringPlayback,
            onCheckedChange = viewModel::setPreventStandbyDuringPlayback
        )
    }
    item(key = "timeshift") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_live_timeshift),
            value = stringResource(R.string.settings_live_timeshift_subtitle),
            checked = uiState.playerTimeshiftEnabled,
            onCheckedChange = viewModel::setPlayerTimeshiftEnabled
        )
    }
    item(key = "incognito") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_incognito_mode),
            value = stringResource(R.string.settings_incognito_mode_subtitle),
            checked = uiState.incognitoMode,
            onCheckedChange = { viewModel.toggleIncognitoMode() }
        )
    }
}

private fun LazyListScope.backupPage(
    restoreUri: String?,
    onExport: () -> Unit,
    onPick: () -> Unit,
    onRestore: (String, BackupConflictStrategy) -> Unit
) {
    item(key = "backup_export") {
        ClickableSettingsRow(
            label = stringResource(R.string.settings_backup_data),
            value = stringResource(R.string.settings_backup_subtitle),
            onClick = onExport
        )
    }
    item(key = "backup_import") {
        ClickableSettingsRow(
            label = stringResource(R.string.settings_restore_data),
            value = stringResource(R.string.settings_restore_subtitle),
            onClick = onPick
        )
    }
    if (restoreUri != null) {
        item(key = "backup_restore_plan") {
            Column(verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
                SettingsRow(label = stringResource(R.string.settings_backup_import_confirm), value = restoreUri)
                Row(horizontalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
                    CompactSettingsActionChip(
                        label = stringResource(R.string.settings_backup_replace_existing),
                        color = primary,
                        onClick = { onRestore(restoreUri, BackupConflictStrategy.REPLACE_EXISTING) }
                    )
                    CompactSettingsActionChip(
                        label = stringResource(R.string.settings_backup_keep_existing),
                        color = primary,
                        onClick = { onRestore(restoreUri, BackupConflictStrategy.KEEP_EXISTING) }
                    )
                }
            }
        }
    }
}

private fun LazyListScope.epgSourcesPage(uiState: SettingsUiState, viewModel: SettingsViewModel) {
    item(key = "epg_add_source") {
        var name by rememberSaveable { mutableStateOf("") }
        var url by rememberSaveable { mutableStateOf("") }
        var timezone by rememberSaveable { mutableStateOf("") }
        Column(verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
            listOf(
                Triple(name, R.string.settings_epg_source_name_hint) { value: String -> name = value },
                Triple(url, R.string.settings_epg_source_url_hint) { value: String -> url = value },
                Triple(timezone, R.string.settings_epg_source_timezone_hint) { value: String -> timezone = value }
            ).forEach { (value, hint, onChange) ->
                TvOutlinedTextField(
                    value = value,
                    onValueChange = onChange,
                    label = { Text(stringResource(hint)) },
                    singleLine = true,
                    colors = { OutlinedTextFieldDefaults.colors() },
                    modifier = Modifier.fillMaxWidth()
                )
            }
            CompactSettingsActionChip(
                label = stringResource(R.string.settings_epg_add_source_action),
                color = primary,
                onClick = {
                    viewModel.addEpgSource(name, url, timezone) {
                        name = ""
                        url = ""
                        timezone = ""
                    }
                }
            )
        }
    }
    if (uiState.epgSources.isEmpty()) {
        item(key = "epg_sources_empty") {
            SettingsRow(label = stringResource(R.string.settings_epg_sources_title), value = stringResource(R.string.settings_epg_sources_empty))
        }
    }
    uiState.epgSources.forEach { source ->
        item(key = "epg_source_${source.id}") {
            SettingsRow(label = source.name, value = source.lastError ?: source.url)
        }
    }
    uiState.providers.forEach { provider ->
        item(key = "epg_assignments_${provider.id}") {
            LaunchedEffect(provider.id) { viewModel.loadEpgAssignments(provider.id) }
            val assignments = uiState.epgSourceAssignments[provider.id].orEmpty()
            val assignedIds = assignments.map { it.epgSourceId }.toSet()
            Column(verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
                ProviderEpgAssignmentsCard(
                    providerName = provider.name,
                    assignments = assignments,
                    summary = uiState.epgResolutionSummaries[provider.id],
                    unassignedSources = uiState.epgSources.filter { it.id !in assignedIds },
                    onMoveUp = { viewModel.moveEpgSourceAssignmentUp(provider.id, it) },
                    onMoveDown = { viewModel.moveEpgSourceAssignmentDown(provider.id, it) },
                    onRemove = { viewModel.unassignEpgSourceFromProvider(provider.id, it) },
                    onAssign = { viewModel.assignEpgSourceToProvider(provider.id, it) }
                )
                val shift = uiState.epgTimeShiftMinutes[provider.id] ?: 0
                SettingsRow(
                    label = stringResource(R.string.settings_epg_time_shift_title),
                    value = if (shift == 0) stringResource(R.string.settings_epg_no_shift) else "%+d h".format(shift / 60)
                )
                Row(horizontalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
                    CompactSettingsActionChip(label = "-1 h", color = primary, onClick = { viewModel.adjustEpgTimeShift(provider.id, -1) })
                    CompactSettingsActionChip(label = "+1 h", color = primary, onClick = { viewModel.adjustEpgTimeShift(provider.id, 1) })
                    CompactSettingsActionChip(
                        label = stringResource(R.string.settings_epg_reset_shift),
                        color = primary,
                        enabled = shift != 0,
                        onClick = { viewModel.resetEpgTimeShift(provider.id) }
                    )
                }
            }
        }
    }
}

private fun LazyListScope.speedTestPage(uiState: SettingsUiState, viewModel: SettingsViewModel) {
    item(key = "speed_test") {
        val result = uiState.speedTestResult
        Column(verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
            ClickableSettingsRow(
                label = stringResource(R.string.settings_speed_test_title),
                value = when {
                    uiState.isRunningSpeedTest -> stringResource(R.string.settings_speed_test_running_action)
                    result == null -> stringResource(R.string.settings_speed_test_not_run)
                    else -> stringResource(
                        if (result.estimated) R.string.settings_speed_test_summary_estimated else R.string.settings_speed_test_summary_measured,
                        "%.1f".format(result.megabitsPerSecond),
                        result.transport
                    )
                },
                onClick = viewModel::runInternetSpeedTest
            )
            if (result != null) {
                SettingsRow(
                    label = stringResource(R.string.settings_speed_test_recommendation, result.recommendedMaxHeight),
                    value = "Wi-Fi: ${uiState.playerWifiMaxVideoHeight?.let { "${it}p" } ?: "-"} · Ethernet: ${uiState.playerEthernetMaxVideoHeight?.let { "${it}p" } ?: "-"}"
                )
                Row(horizontalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
                    CompactSettingsActionChip(
                        label = stringResource(R.string.settings_speed_test_apply_wifi),
                        color = primary,
                        onClick = viewModel::applySpeedTestRecommendationToWifi
                    )
                    CompactSettingsActionChip(
                        label = stringResource(R.string.settings_speed_test_apply_ethernet),
                        color = primary,
                        onClick = viewModel::applySpeedTestRecommendationToEthernet
                    )
                }
            }
        }
    }
}

private fun LazyListScope.appInfoPage(uiState: SettingsUiState, viewModel: SettingsViewModel) {
    item(key = "update_check") {
        val release = uiState.latestRelease
        Column(verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
            ClickableSettingsRow(
                label = stringResource(R.string.settings_updates_title),
                value = if (uiState.isCheckingForUpdates) stringResource(R.string.settings_update_checking) else stringResource(R.string.settings_update_check_now),
                onClick = viewModel::checkForAppUpdates
            )
            if (release != null) {
                SettingsRow(
                    label = stringResource(R.string.settings_update_latest_release, release.versionName),
                    value = release.notes.orEmpty()
                )
                if (uiState.downloadedUpdateVersionName != release.versionName) {
                    CompactSettingsActionChip(
                        label = stringResource(if (uiState.isDownloadingUpdate) R.string.settings_update_download_in_progress else R.string.settings_update_download),
                        color = primary,
                        enabled = !uiState.isDownloadingUpdate && release.downloadUrl != null,
                        onClick = viewModel::downloadLatestUpdate
                    )
                }
            }
            uiState.downloadedUpdateVersionName?.let { version ->
                SettingsRow(label = stringResource(R.string.settings_update_status_ready_to_install, version), value = "")
                CompactSettingsActionChip(
                    label = stringResource(R.string.settings_update_install_action),
                    color = primary,
                    onClick = viewModel::installDownloadedUpdate
                )
            }
        }
    }
    item(key = "update_auto_check") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_update_auto_check),
            value = stringResource(R.string.settings_updates_subtitle),
            checked = uiState.autoCheckAppUpdates,
            onCheckedChange = viewModel::setAutoCheckAppUpdates
        )
    }
    item(key = "update_auto_download") {
        SwitchSettingsRow(
            label = stringResource(R.string.settings_update_auto_download),
            value = "",
            checked = uiState.autoDownloadAppUpdates,
            onCheckedChange = viewModel::setAutoDownloadAppUpdates
        )
    }
    item(key = "crash_reports") {
        val report = uiState.crashReport
        Column(verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
            SettingsRow(
                label = stringResource(R.string.settings_crash_reports_title),
                value = report?.let {
                    stringResource(
                        R.string.settings_crash_report_latest,
                        java.text.DateFormat.getDateTimeInstance().format(java.util.Date(it.timestampMs)),
                        it.exceptionSummary
                    )
                } ?: stringResource(R.string.settings_crash_report_none)
            )
            if (report != null) {
                Row(horizontalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
                    CompactSettingsActionChip(label = stringResource(R.string.settings_crash_report_view), color = primary, onClick = viewModel::viewCrashReport)
                    CompactSettingsActionChip(label = stringResource(R.string.settings_crash_report_delete), color = primary, onClick = viewModel::deleteCrashReport)
                }
            }
        }
    }
}

@Composable
private fun SettingsSectionTitle(title: String) {
    Text(
        text = title,
        color = SettingsDesignTokens.colors(AppColors.current).secondaryText,
        style = MaterialTheme.typography.titleSmall,
        modifier = Modifier.padding(top = SettingsDesignTokens.space12)
    )
}
