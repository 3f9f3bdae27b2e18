/*
 * Keeps the settings screen's state in one StateFlow that init fills by collecting provider,
 * repository and preference flows, each collector copying its values into SettingsUiState. Most
 * setters only launch a write to their store and let the matching collector bring the stored value
 * back into the state. One-shot results are parked in the state until a dismiss or consume call
 * clears them: messages, errors, Drive backup choices, the post-restore sync prompt, the speed
 * test result and update status. Busy flags stop a second Drive operation, speed test or update
 * download from starting while one runs.
 */
package com.bririro.feature.settings.presentation

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.domain.model.AppHomeDashboardShelf
import com.bririro.domain.manager.BackupConflictStrategy
import com.bririro.domain.manager.BackupImportPlan
import com.bririro.domain.manager.BackupManager
import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.ExternalPlaybackMode
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.Result
import com.bririro.feature.settings.R
import com.bririro.domain.manager.BackupRestoreStatusStore
import com.bririro.domain.model.ChannelLogoSourcePolicy
import com.bririro.domain.model.GuideSourcePolicy
import com.bririro.domain.manager.DriveBackupArtifact
import com.bririro.domain.manager.DriveBackupSyncManager
import com.bririro.domain.manager.ParentalControlManager
import com.bririro.domain.manager.RecordingManager
import com.bririro.domain.repository.CategoryRepository
import com.bririro.domain.repository.ChannelRepository
import com.bririro.domain.repository.CombinedM3uRepository
import com.bririro.domain.repository.EpgSourceRepository
import com.bririro.domain.repository.MovieRepository
import com.bririro.domain.repository.PlaybackHistoryRepository
import com.bririro.domain.repository.ProviderRepository
import com.bririro.domain.repository.SeriesRepository
import com.bririro.domain.repository.SyncMetadataRepository
import com.bririro.domain.settings.SettingsOperations
import com.bririro.domain.settings.SettingsPreferences
import com.bririro.domain.usecase.GetCustomCategories
import com.bririro.domain.usecase.SyncProvider
import com.bririro.feature.settings.api.SettingsAppUpdatePort
import com.bririro.feature.settings.api.SettingsDiagnosticsPort
import com.bririro.feature.settings.api.SettingsSurfaceRefreshPort
import com.bririro.player.AudioCompatibilityMemoryStore
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

private const val BACKGROUND_INDEX_STATUS_PREFIX = "Background index:"

/**
 * The settings screen's state: the stored providers and the preferences it shows, each change
 * written through to its store.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    @ApplicationContext internal val appContext: Context,
    private val providerRepository: ProviderRepository,
    private val combinedM3uRepository: CombinedM3uRepository,
    private val categoryRepository: CategoryRepository,
    private val channelRepository: ChannelRepository,
    private val movieRepository: MovieRepository,
    private val seriesRepository: SeriesRepository,
    private val settingsOperations: SettingsOperations,
    internal val preferencesRepository: SettingsPreferences,
    private val internetSpeedTestRunner: InternetSpeedTestRunner,
    private val backupManager: BackupManager,
    private val backupRestoreStatusStore: BackupRestoreStatusStore,
    private val driveBackupSyncManager: DriveBackupSyncManager,
    private val recordingManager: RecordingManager,
    private val parentalControlManager: ParentalControlManager,
    private val syncMetadataRepository: SyncMetadataRepository,
    private val playbackHistoryRepository: PlaybackHistoryRepository,
    private val surfaceRefreshPort: SettingsSurfaceRefreshPort,
    private val diagnosticsPort: SettingsDiagnosticsPort,
    private val syncProvider: SyncProvider,
    private val epgSourceRepository: EpgSourceRepository,
    private val appUpdatePort: SettingsAppUpdatePort,
    private val getCustomCategories: GetCustomCategories,
    private val audioCompatibilityMemoryStore: AudioCompatibilityMemoryStore
) : ViewModel() {
    /**
     * Every change goes through update, which applies its function atomically to the current
     * value, so the many collectors writing different fields do not overwrite each other.
     */
    internal val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()
    /**
     * The EPG actions receive the same mutable state, so their changes land in the one state the
     * screen observes.
     */
    internal val epgActions = SettingsEpgActions(epgSourceRepository, _uiState)
    /**
     * At most one live collection job per provider id, so repeated loads for the same provider do
     * not stack collectors.
     */
    private val epgAssignmentJobs = mutableMapOf<Long, Job>()

    init {
        viewModelScope.launch {
            epgSourceRepository.getSources().collect { sources -> _uiState.update { it.copy(epgSources = sources) } }
        }
        viewModelScope.launch {
            // combine emits only after each of the five preferences has emitted once. It yields a
            // function of the state rather than a finished copy, so update applies it to whatever
            // the state is at that moment and keeps fields other collectors wrote in between.
            combine(
                preferencesRepository.epgTimeShiftByProvider,
                preferencesRepository.useXtreamTextClassification,
                preferencesRepository.xtreamBase64TextCompatibility,
                preferencesRepository.multiViewCenterTwoSlotLayout,
                preferencesRepository.multiViewRespectProviderConnectionLimit
            ) { shifts, textClassification, base64Text, centerTwoSlot, respectLimit ->
                { state: SettingsUiState ->
                    state.copy(
                        epgTimeShiftMinutes = shifts,
                        useXtreamTextClassification = textClassification,
                        xtreamBase64TextCompatibility = base64Text,
                        multiViewCenterTwoSlotLayout = centerTwoSlot,
                        multiViewRespectProviderConnectionLimit = respectLimit
                    )
                }
            }.collect { change -> _uiState.update(change) }
        }
        viewModelScope.launch {
            preferencesRepository.playerLiveTranslationEndpoint.collect { endpoint ->
                _uiState.update { it.copy(playerLiveTranslationEndpoint = endpoint) }
            }
        }
        viewModelScope.launch {
            combine(
                preferencesRepository.playerLiveTranslationEnabled,
                preferencesRepository.playerAudioVideoSyncEnabled,
                preferencesRepository.playerCompatibilityMemoryEnabled,
                preferencesRepository.autoCheckAppUpdates,
                preferencesRepository.autoDownloadAppUpdates
            ) { translation, avSync, compatibilityMemory, autoCheck, autoDownload ->
                { state: SettingsUiState ->
                    state.copy(
                        playerLiveTranslationEnabled = translation,
                        playerAudioVideoSyncEnabled = avSync,
                        playerCompatibilityMemoryEnabled = compatibilityMemory,
                        autoCheckAppUpdates = autoCheck,
                        autoDownloadAppUpdates = autoDownload
                    )
                }
            }.collect { change -> _uiState.update(change) }
        }
        viewModelScope.launch {
            // Both height limits arrive together as a pair and are copied in one update.
            combine(preferencesRepository.playerWifiMaxVideoHeight, preferencesRepository.playerEthernetMaxVideoHeight) { wifi, ethernet ->
                wifi to ethernet
            }.collect { (wifi, ethernet) ->
                _uiState.update { it.copy(playerWifiMaxVideoHeight = wifi, playerEthernetMaxVideoHeight = ethernet) }
            }
        }
        viewModelScope.launch {
            combine(preferencesRepository.appTopLevelDestinations, preferencesRepository.appLandingDestination) { destinations, landing ->
                destinations to landing
            }.collect { (destinations, landing) ->
                _uiState.update { it.copy(appTopLevelDestinations = destinations, appLandingDestination = landing) }
            }
        }
        viewModelScope.launch {
            // flatMapLatest rebuilds the per-provider combine whenever the provider list changes,
            // cancelling the old one. Each provider's flow maps to its id while syncing, else
            // null. flowOf(null) keeps the combine non-empty, so an empty provider list still
            // yields null. For providers 1 idle, 2 syncing and 3 syncing, the ids [null, 2, 3,
            // null] give 2: the first syncing provider in list order.
            providerRepository.getProviders().flatMapLatest { providers ->
                combine(providers.map { provider -> settingsOperations.isSyncing(provider.id).map { provider.id.takeIf { _ -> it } } } + flowOf(null)) { ids ->
                    ids.firstOrNull { it != null }
                }
            }.collect { syncingId -> _uiState.update { it.copy(syncingProviderId = syncingId) } }
        }
        // Checks at start whether an update already downloaded is newer than the running version.
        refreshDownloadState()
        viewModelScope.launch {
            // Each finished install attempt becomes a message saying whether the update was
            // installed.
            appUpdatePort.installOutcomes.collect { installed ->
                showMessage(appContext.getString(if (installed) R.string.settings_update_installed else R.string.settings_update_not_installed))
            }
        }
        // Read once here and not observed. viewCrashReport and deleteCrashReport refresh it later.
        _uiState.update { it.copy(crashReport = diagnosticsPort.latestCrashReport()) }
        viewModelScope.launch {
            // The active provider's id is null when there is none.
            combine(providerRepository.getProviders(), providerRepository.getActiveProvider()) { providers, active ->
                providers to active?.id
            }.collect { (providers, activeId) ->
                _uiState.update {
                    // The M3U list is filtered from the same emission, so it always matches
                    // providers.
                    it.copy(providers = providers, activeProviderId = activeId, availableM3uProviders = providers.filter { p -> p.type == ProviderType.M3U })
                }
            }
        }
        viewModelScope.launch {
            // Profiles, the active live source and the M3U providers with film sorting turned off
            // arrive in one update, so deleteCombinedProfile can compare against the current live
            // source.
            combine(
                combinedM3uRepository.getProfiles(),
                preferencesRepository.activeLiveSource,
                preferencesRepository.m3uVodClassificationDisabledProviders
            ) { profiles, source, vodDisabled ->
                { state: SettingsUiState -> state.copy(combinedProfiles = profiles, activeLiveSource = source, m3uVodClassificationDisabled = vodDisabled) }
            }.collect { change -> _uiState.update(change) }
        }
        viewModelScope.launch {
            combine(preferencesRepository.playerControlsTimeoutSeconds, preferencesRepository.playerLiveOverlayTimeoutSeconds) { controls, overlay ->
                controls to overlay
            }.collect { (controls, overlay) ->
                _uiState.update { it.copy(playerControlsTimeoutSeconds = controls, playerLiveOverlayTimeoutSeconds = overlay) }
            }
        }
        viewModelScope.launch {
            // Warnings keep only providers with at least one entry. For reports {1: no warnings,
            // 2: [w]}, the warnings map is {2: [w]}. Index section status and the full diagnostics
            // keep every provider.
            syncMetadataRepository.observeSyncReports().collect { reports ->
                _uiState.update { state ->
                    state.copy(
                        syncWarningsByProvider = reports.mapValues { it.value.warnings }.filterValues { it.isNotEmpty() },
                        xtreamIndexSectionStatusByProvider = reports.mapValues { it.value.indexSections },
                        diagnosticsByProvider = reports
                    )
                }
            }
        }
        viewModelScope.launch {
            preferencesRepository.playerLiveClockEnabled.collect { enabled ->
                _uiState.update { it.copy(playerLiveClockEnabled = enabled) }
            }
        }
        viewModelScope.launch {
            preferencesRepository.playerMediaSessionEnabled.collect { enabled ->
                _uiState.update { it.copy(playerMediaSessionEnabled = enabled) }
            }
        }
        viewModelScope.launch {
            preferencesRepository.playerExternalPlaybackMode.collect { mode ->
                _uiState.update { it.copy(playerExternalPlaybackMode = mode) }
            }
        }
        viewModelScope.launch {
            preferencesRepository.incognitoMode.collect { enabled ->
                _uiState.update { it.copy(incognitoMode = enabled) }
            }
        }
        viewModelScope.launch {
            combine(
                preferencesRepository.zapAutoRevert,
                preferencesRepository.playerFastRetryOnTransientFailures,
                preferencesRepository.playerConfirmClosePlayback,
                preferencesRepository.playerSubtitleTextScale,
                preferencesRepository.hasParentalPin
            ) { zap, fastRetry, confirmClose, subtitleScale, hasPin ->
                { state: SettingsUiState ->
                    state.copy(
                        zapAutoRevert = zap,
                        playerFastRetryOnTransientFailures = fastRetry,
                        playerConfirmClosePlayback = confirmClose,
                        subtitleTextScale = subtitleScale,
                        hasParentalPin = hasPin
                    )
                }
            }.collect { change -> _uiState.update(change) }
        }
        viewModelScope.launch {
            combine(preferencesRepository.playerSubtitleTextColor, preferencesRepository.liveTvCategoryFilters) { color, filters -> color to filters }
                .collect { (color, filters) -> _uiState.update { it.copy(subtitleTextColor = color, liveTvQuickFilters = filters) } }
        }
        // The onboarding flow is handed to a collector built with this ViewModel.
        viewModelScope.launch { settingsOperations.xtreamLiveOnboarding.collect(XtreamLiveOnboardingCollector(this@SettingsViewModel)) }
        viewModelScope.launch {
            preferencesRepository.appHomeDashboardShelves.collect { shelves -> _uiState.update { it.copy(appHomeDashboardShelves = shelves) } }
        }
        viewModelScope.launch {
            preferencesRepository.parentalControlLevel.collect { level -> _uiState.update { it.copy(parentalControlLevel = level) } }
        }
        viewModelScope.launch {
            combine(
                preferencesRepository.autoPlayNextEpisode,
                preferencesRepository.preventStandbyDuringPlayback,
                preferencesRepository.playerTimeshiftEnabled
            ) { autoPlayNext, preventStandby, timeshift ->
                { state: SettingsUiState ->
                    state.copy(autoPlayNextEpisode = autoPlayNext, preventStandbyDuringPlayback = preventStandby, playerTimeshiftEnabled = timeshift)
                }
            }.collect { change -> _uiState.update(change) }
        }
        viewModelScope.launch {
            combine(driveBackupSyncManager.account, driveBackupSyncManager.status) { account, status -> account to status }
                .collect { (account, status) -> _uiState.update { it.copy(driveAccount = account, driveSyncStatus = status) } }
        }
        viewModelScope.launch {
            // Recording items and the time format share one update, so the list is rendered with
            // the current format.
            combine(recordingManager.observeRecordingItems(), preferencesRepository.appTimeFormat) { items, format -> items to format }
                .collect { (items, format) -> _uiState.update { it.copy(recordingItems = items, appTimeFormat = format) } }
        }
    }

    /**
     * Writes only. The combine over autoPlayNextEpisode, standby and timeshift in init brings the
     * value back into the state.
     */
    fun setAutoPlayNextEpisode(enabled: Boolean) {
        viewModelScope.launch { preferencesRepository.setAutoPlayNextEpisode(enabled) }
    }

    fun setPreventStandbyDuringPlayback(enabled: Boolean) {
        viewModelScope.launch { preferencesRepository.setPreventStandbyDuringPlayback(enabled) }
    }

    fun setPlayerTimeshiftEnabled(enabled: Boolean) {
        viewModelScope.launch { preferencesRepository.setPlayerTimeshiftEnabled(enabled) }
    }

    fun setActiveProvider(providerId: Long) {
        viewModelScope.launch { settingsOperations.setActiveProvider(providerId) }
    }

    /**
     * Not suspended: the message appears once the sync is requested, not when it finishes.
     */
    fun syncProvider(providerId: Long) {
        settingsOperations.syncProviderNow(providerId)
        showMessage(appContext.getString(R.string.settings_sync_started))
    }

    /** Syncs the chosen sections, each alone. */
    fun syncProviderSections(providerId: Long, selections: Set<ProviderSyncSelection>) {
        // Each chosen section is requested on its own, under the section name the operations take.
        // {TV, EPG} makes two calls, "LIVE" then "EPG" in the set's order, with one message after
        // both. An empty set makes no calls but still shows the message.
        selections.forEach { selection ->
            settingsOperations.syncProviderSection(
                providerId,
                when (selection) {
                    ProviderSyncSelection.TV -> "LIVE"
                    ProviderSyncSelection.MOVIES -> "MOVIE"
                    ProviderSyncSelection.SERIES -> "SERIES"
                    ProviderSyncSelection.EPG -> "EPG"
                }
            )
        }
        showMessage(appContext.getString(R.string.settings_sync_started))
    }

    /** Syncs again the section that a warning of the last sync names. */
    fun retryWarningAction(providerId: Long, action: ProviderWarningAction) {
        // A warning action always maps to one section, and none maps to TV.
        syncProviderSections(
            providerId,
            setOf(
                when (action) {
                    ProviderWarningAction.EPG -> ProviderSyncSelection.EPG
                    ProviderWarningAction.MOVIES -> ProviderSyncSelection.MOVIES
                    ProviderWarningAction.SERIES -> ProviderSyncSelection.SERIES
                }
            )
        )
    }

    /** Whether the M3U provider's sync sorts the playlist's films into Movies; it applies from the next sync. */
    fun setM3uVodClassificationEnabled(providerId: Long, enabled: Boolean) {
        // Stored per provider. The disabled set comes back through the combine with the profiles.
        viewModelScope.launch { preferencesRepository.setM3uVodClassificationEnabled(providerId, enabled) }
    }

    /** Reads the playlist again, so its entries are classified as the switch says now. */
    fun refreshProviderClassification(providerId: Long) = syncProvider(providerId)

    fun createCombinedProfile(name: String, providerIds: List<Long>) {
        // The profile list in the state updates through the getProfiles collector in init, not
        // here.
        viewModelScope.launch { combinedM3uRepository.createProfile(name, providerIds) }
    }

    fun renameCombinedProfile(profileId: Long, name: String) {
        viewModelScope.launch { combinedM3uRepository.renameProfile(profileId, name) }
    }

    fun addProviderToCombinedProfile(profileId: Long, providerId: Long) {
        viewModelScope.launch { combinedM3uRepository.addProvider(profileId, providerId) }
    }

    fun removeProviderFromCombinedProfile(profileId: Long, providerId: Long) {
        viewModelScope.launch { combinedM3uRepository.removeProvider(profileId, providerId) }
    }

    fun setCombinedProviderEnabled(profileId: Long, providerId: Long, enabled: Boolean) {
        viewModelScope.launch { combinedM3uRepository.setProviderEnabled(profileId, providerId, enabled) }
    }

    fun moveCombinedProvider(profileId: Long, providerId: Long, up: Boolean) {
        viewModelScope.launch { combinedM3uRepository.moveProvider(profileId, providerId, up) }
    }

    /** Live TV shows the profile's members from now on. */
    fun setActiveCombinedProfile(profileId: Long) {
        // The new live source returns to the state through the activeLiveSource collector.
        viewModelScope.launch { preferencesRepository.setActiveLiveSource(ActiveLiveSource.CombinedM3uSource(profileId)) }
    }

    /** A deleted profile that was the live source leaves Live TV to the active provider. */
    fun deleteCombinedProfile(profileId: Long) {
        viewModelScope.launch {
            // Compares against the live source in the state and clears it before the delete runs,
            // so the stored source is not left naming a removed profile.
            if ((_uiState.value.activeLiveSource as? ActiveLiveSource.CombinedM3uSource)?.profileId == profileId) {
                preferencesRepository.setActiveLiveSource(null)
            }
            combinedM3uRepository.deleteProfile(profileId)
        }
    }

    fun cancelSync() {
        // Does nothing when the state shows no running sync, and otherwise cancels the provider
        // the state shows.
        val providerId = _uiState.value.syncingProviderId ?: return
        settingsOperations.cancelSync(providerId)
        showMessage(appContext.getString(R.string.settings_sync_cancelled))
    }

    fun deleteProvider(providerId: Long) {
        viewModelScope.launch {
            settingsOperations.deleteProvider(providerId)
            // The message waits until the delete has finished.
            showMessage(appContext.getString(R.string.settings_provider_deleted))
        }
    }

    fun setZapAutoRevert(enabled: Boolean) {
        viewModelScope.launch { preferencesRepository.setZapAutoRevert(enabled) }
    }

    fun setPlayerFastRetryOnTransientFailures(enabled: Boolean) {
        viewModelScope.launch { preferencesRepository.setPlayerFastRetryOnTransientFailures(enabled) }
    }

    fun setPlayerConfirmClosePlayback(enabled: Boolean) {
        viewModelScope.launch { preferencesRepository.setPlayerConfirmClosePlayback(enabled) }
    }

    /** 0 off, 1 locked, 2 private, 3 hidden: protected and adult categories ask for the PIN at 1 and 2, and are hidden at 3. */
    fun setParentalControlLevel(level: Int) {
        viewModelScope.launch { preferencesRepository.setParentalControlLevel(level) }
    }

    fun setAppHomeDashboardShelves(shelves: List<AppHomeDashboardShelf>) {
        viewModelScope.launch { preferencesRepository.setAppHomeDashboardShelves(shelves) }
    }

    fun setSubtitleTextScale(scale: Float) {
        viewModelScope.launch { preferencesRepository.setPlayerSubtitleTextScale(scale) }
    }

    fun clearPlaybackHistory() {
        viewModelScope.launch {
            playbackHistoryRepository.clearHistory()
            // The message appears only after the history is cleared.
            showMessage(appContext.getString(R.string.settings_history_cleared))
        }
    }

    fun setSubtitleTextColor(color: Int) {
        viewModelScope.launch { preferencesRepository.setPlayerSubtitleTextColor(color) }
    }

    /** Saves a word that Live TV's quick filters offer; a blank or repeated one is refused with its notice. */
    fun addLiveTvQuickFilter(filter: String) {
        // Whitespace is trimmed before both the checks and the save, so " News " is stored as
        // "News".
        val text = filter.trim()
        viewModelScope.launch {
            // Reads the stored list once, as it is now, rather than the copy in the state.
            val filters = preferencesRepository.liveTvCategoryFilters.first()
            when {
                text.isEmpty() -> showError(appContext.getString(R.string.settings_live_tv_quick_filter_blank))
                // The duplicate check ignores case, so "news" is refused when "News" is stored.
                filters.any { it.equals(text, ignoreCase = true) } ->
                    showError(appContext.getString(R.string.settings_live_tv_quick_filter_duplicate, text))
                else -> {
                    preferencesRepository.setLiveTvCategoryFilters(filters + text)
                    showMessage(appContext.getString(R.string.settings_live_tv_quick_filter_added, text))
                }
            }
        }
    }

    fun removeLiveTvQuickFilter(filter: String) {
        viewModelScope.launch {
            // Removes the first entry equal to filter with exact case, and the message shows even
            // when nothing matched.
            preferencesRepository.setLiveTvCategoryFilters(preferencesRepository.liveTvCategoryFilters.first() - filter)
            showMessage(appContext.getString(R.string.settings_live_tv_quick_filter_removed, filter))
        }
    }

    /**
     * Passes the check straight to the preferences store.
     */
    suspend fun verifyParentalPin(pin: String): Boolean = preferencesRepository.verifyParentalPin(pin)

    fun changeParentalPin(pin: String) {
        viewModelScope.launch {
            // hasParentalPin returns to the state through the combine in init.
            preferencesRepository.setParentalPin(pin)
            showMessage(appContext.getString(R.string.settings_pin_changed))
        }
    }

    fun exportBackup(uriString: String) {
        viewModelScope.launch {
            // A Loading result from the export is ignored, and no message is shown.
            when (val result = backupManager.exportConfig(uriString)) {
                is Result.Success -> showMessage(appContext.getString(R.string.settings_backup_saved))
                is Result.Error -> showMessage(appContext.getString(R.string.settings_backup_failed, result.message))
                Result.Loading -> Unit
            }
        }
    }

    fun importBackup(uriString: String, conflictStrategy: BackupConflictStrategy) {
        viewModelScope.launch {
            // Every restore also brings in the saved library and playback history. Only the
            // conflict strategy is chosen by the caller.
            val plan = BackupImportPlan(conflictStrategy = conflictStrategy, importSavedLibrary = true, importPlaybackHistory = true)
            when (val result = backupManager.importConfig(uriString, plan)) {
                is Result.Success -> {
                    // The success data is joined with ", " into the message, and the sync offer
                    // follows only on success.
                    showMessage(appContext.getString(R.string.settings_backup_restored, result.data.joinToString(", ")))
                    offerRestoreSync()
                }
                is Result.Error -> showMessage(appContext.getString(R.string.settings_backup_failed, result.message))
                Result.Loading -> Unit
            }
        }
    }

    /** Asks which of the providers the restore wrote to sync now; none is chosen at first. */
    private suspend fun offerRestoreSync() {
        // The ids the last restore wrote are matched against the current provider list, so ids no
        // longer stored drop out of the offer.
        val restoredIds = backupManager.lastRestoredProviderIds.toSet()
        val restored = providerRepository.getProviders().first().filter { it.id in restoredIds }
        _uiState.update { it.copy(restoreSyncProviders = restored, restoreSyncSelection = emptySet()) }
    }

    fun toggleRestoreSyncProvider(providerId: Long) {
        _uiState.update {
            val selection = it.restoreSyncSelection
            // Flips one id: selection {1} toggled with 1 gives {}, and with 2 gives {1, 2}.
            it.copy(restoreSyncSelection = if (providerId in selection) selection - providerId else selection + providerId)
        }
    }

    fun selectAllRestoreSyncProviders() {
        // Selects every provider in the offer, replacing whatever was chosen.
        _uiState.update { state -> state.copy(restoreSyncSelection = state.restoreSyncProviders.map { it.id }.toSet()) }
    }

    fun syncSelectedRestoreProviders() {
        // The selection is read before the state is cleared. Clearing first closes the offer even
        // when nothing was chosen, and then nothing syncs and no message shows.
        val selection = _uiState.value.restoreSyncSelection
        _uiState.update { it.copy(restoreSyncProviders = emptyList(), restoreSyncSelection = emptySet()) }
        if (selection.isEmpty()) return
        // Each chosen provider gets a full sync, not a section sync.
        selection.forEach(settingsOperations::syncProviderNow)
        showMessage(appContext.getString(R.string.settings_sync_started))
    }

    /** The restored providers keep what they have until they are synced by hand or on schedule. */
    fun restoreSyncLater() {
        // Clears the offer and its selection without syncing.
        _uiState.update { it.copy(restoreSyncProviders = emptyList(), restoreSyncSelection = emptySet()) }
    }

    /** Writes a backup into file for sharing or uploading; false when it failed. */
    internal suspend fun writeBackupFile(file: File): Boolean {
        // Creates the parent folders first so the export has somewhere to write.
        file.parentFile?.mkdirs()
        return backupManager.exportConfig(Uri.fromFile(file).toString()) is Result.Success
    }

    internal fun showError(message: String) {
        _uiState.update { it.copy(errorMessage = message) }
    }

    fun signInDrive() {
        viewModelScope.launch {
            // Only a failure is reported here, and a success shows no message.
            when (val result = driveBackupSyncManager.signIn()) {
                is Result.Error -> showError(appContext.getString(R.string.settings_backup_failed, result.message))
                else -> Unit
            }
        }
    }

    fun pushToDrive() {
        runDrive {
            // A fixed name in the cache, so each push writes over the previous file before
            // uploading it.
            val file = File(appContext.cacheDir, "drive/bririro-backup.json")
            // Returns from the block with the error shown, so a failed export is never uploaded.
            if (!writeBackupFile(file)) return@runDrive showError(appContext.getString(R.string.settings_backup_share_prepare_failed))
            // The artifact carries the file's URI and its length in bytes, read after the export
            // wrote it.
            when (val result = driveBackupSyncManager.pushBackup(DriveBackupArtifact(Uri.fromFile(file).toString(), file.length()))) {
                is Result.Success -> showMessage(appContext.getString(R.string.settings_backup_saved))
                is Result.Error -> showError(appContext.getString(R.string.settings_backup_failed, result.message))
                Result.Loading -> Unit
            }
        }
    }

    /** Lists the backups in Drive to choose the one to restore. */
    fun pullFromDrive() {
        runDrive {
            when (val result = driveBackupSyncManager.listBackups()) {
                is Result.Success -> _uiState.update { it.copy(driveRestoreChoices = result.data) }
                is Result.Error -> showError(appContext.getString(R.string.settings_backup_failed, result.message))
                Result.Loading -> Unit
            }
        }
    }

    /** Downloads the chosen Drive backup and restores it over what is stored. */
    fun restoreDriveBackup(backupId: String) {
        // Clears the choices at once, before the download starts.
        _uiState.update { it.copy(driveRestoreChoices = null) }
        runDrive {
            // A fixed cache name, so each pull replaces the file of the previous one.
            val file = File(appContext.cacheDir, "drive/pulled-backup.json")
            when (val result = driveBackupSyncManager.pullBackup(backupId, file)) {
                // The pulled file goes through the same restore, with its keep or replace choice.
                is Result.Success -> _uiState.update { it.copy(pulledBackupUri = Uri.fromFile(file).toString()) }
                is Result.Error -> showError(appContext.getString(R.string.settings_backup_failed, result.message))
                Result.Loading -> Unit
            }
        }
    }

    fun consumePulledBackup() {
        // Cleared once the caller has taken the URI, so the same pulled file is not restored
        // twice.
        _uiState.update { it.copy(pulledBackupUri = null) }
    }

    fun manageDriveBackups() {
        runDrive {
            when (val result = driveBackupSyncManager.listBackups()) {
                is Result.Success -> _uiState.update { it.copy(managedDriveBackups = result.data) }
                is Result.Error -> showError(appContext.getString(R.string.settings_backup_failed, result.message))
                Result.Loading -> Unit
            }
        }
    }

    fun deleteDriveBackup(backupId: String) {
        runDrive {
            // Any result other than Success, Loading included, shows the delete failure.
            when (driveBackupSyncManager.deleteBackup(backupId)) {
                is Result.Success -> showMessage(appContext.getString(R.string.settings_backup_deleted))
                else -> showError(appContext.getString(R.string.settings_backup_delete_failed))
            }
            // Lists again whatever the delete gave, so the manage list shows what is left in
            // Drive.
            val remaining = driveBackupSyncManager.listBackups()
            // A failed or loading listing gives an empty list, not null, so the manage list stays
            // set.
            _uiState.update { it.copy(managedDriveBackups = (remaining as? Result.Success)?.data.orEmpty()) }
        }
    }

    fun dismissDriveBackups() {
        // Clears both the restore choices and the manage list.
        _uiState.update { it.copy(driveRestoreChoices = null, managedDriveBackups = null) }
    }

    fun signOutDrive() {
        viewModelScope.launch { driveBackupSyncManager.signOut() }
    }

    /**
     * The busy flag is checked and set before launching, so a second call while a Drive task runs
     * returns at once. The finally block clears the flag on success, on an exception or on
     * cancellation.
     */
    private fun runDrive(block: suspend () -> Unit) {
        if (_uiState.value.isDriveBusy) return
        _uiState.update { it.copy(isDriveBusy = true) }
        viewModelScope.launch {
            try {
                block()
            } finally {
                _uiState.update { it.copy(isDriveBusy = false) }
            }
        }
    }

    /** The last crash report's text in a file for sharing; null when there is none. */
    internal fun writeCrashReportFile(): File? {
        // Returns null when there is no report or its text cannot be read. The copy goes in the
        // cache under shared/ with the report's file name, replacing any earlier copy.
        val report = diagnosticsPort.latestCrashReport() ?: return null
        val text = diagnosticsPort.readCrashReport(report) ?: return null
        return File(appContext.cacheDir, "shared/${report.fileName}").apply {
            parentFile?.mkdirs()
            writeText(text)
        }
    }

    /**
     * Each recording action shows its done message on success, or its failed message with the
     * error text.
     */
    fun stopRecording(recordingId: String) = recordingAction(R.string.settings_recording_stopped, R.string.settings_recording_stop_failed) {
        recordingManager.stopRecording(recordingId)
    }

    fun cancelRecording(recordingId: String) = recordingAction(R.string.settings_recording_cancelled, R.string.settings_recording_cancel_failed) {
        recordingManager.cancelRecording(recordingId)
    }

    fun deleteRecording(recordingId: String) = recordingAction(R.string.settings_recording_deleted, R.string.settings_recording_delete_failed) {
        recordingManager.deleteRecording(recordingId)
    }

    fun retryRecording(recordingId: String) = recordingAction(R.string.settings_recording_retry_started, R.string.settings_recording_retry_failed) {
        recordingManager.retryRecording(recordingId)
    }

    fun skipOccurrence(recordingId: String) = recordingAction(R.string.settings_recording_skipped, R.string.settings_recording_skip_failed) {
        recordingManager.skipOccurrence(recordingId)
    }

    /**
     * The enabled value picks which success message shows, and both directions share one failure
     * message.
     */
    fun setRecordingScheduleEnabled(recordingId: String, enabled: Boolean) = recordingAction(
        if (enabled) R.string.settings_recording_schedule_enabled else R.string.settings_recording_schedule_disabled,
        R.string.settings_recording_schedule_toggle_failed
    ) {
        recordingManager.setScheduleEnabled(recordingId, enabled)
    }

    /**
     * The Loading result shows nothing, and only Success or Error produce text.
     */
    private fun recordingAction(doneRes: Int, failedRes: Int, action: suspend () -> Result<Unit>) {
        viewModelScope.launch {
            when (val result = action()) {
                is Result.Success -> showMessage(appContext.getString(doneRes))
                is Result.Error -> showError(appContext.getString(failedRes, result.message))
                Result.Loading -> Unit
            }
        }
    }

    fun dismissMessage() {
        // Clears only the success message. Errors have their own dismissError.
        _uiState.update { it.copy(successMessage = null) }
    }

    internal fun showMessage(message: String) {
        // Replaces any message still shown, so only the latest one remains.
        _uiState.update { it.copy(successMessage = message) }
    }

    fun setPlayerControlsTimeoutSeconds(seconds: Int) {
        // A seconds value is written as given, and the timeout pair comes back through the combine
        // in init.
        viewModelScope.launch { preferencesRepository.setPlayerControlsTimeoutSeconds(seconds) }
    }

    fun setPlayerLiveOverlayTimeoutSeconds(seconds: Int) {
        viewModelScope.launch { preferencesRepository.setPlayerLiveOverlayTimeoutSeconds(seconds) }
    }

    fun setPlayerLiveClockEnabled(enabled: Boolean) {
        viewModelScope.launch { preferencesRepository.setPlayerLiveClockEnabled(enabled) }
    }

    fun toggleIncognitoMode() {
        // Flips the value the state holds now. Before the collector's first emission, that is the
        // SettingsUiState default.
        val enabled = !_uiState.value.incognitoMode
        viewModelScope.launch { preferencesRepository.setIncognitoMode(enabled) }
    }

    fun setPlayerMediaSessionEnabled(enabled: Boolean) {
        viewModelScope.launch { preferencesRepository.setPlayerMediaSessionEnabled(enabled) }
    }

    fun setPlayerExternalPlaybackMode(mode: ExternalPlaybackMode) {
        viewModelScope.launch { preferencesRepository.setPlayerExternalPlaybackMode(mode) }
    }

    fun addEpgSource(name: String, url: String, timezoneId: String?, onDone: () -> Unit = {}) {
        viewModelScope.launch {
            // The error callback passed on does nothing. onDone runs only as the success callback.
            epgActions.runAddEpgSource(timezoneId, name, url, onError = {}, onSuccess = onDone)
        }
    }

    /** Follows the provider's EPG sources and their match summary while the screen lives. */
    fun loadEpgAssignments(providerId: Long) {
        // A finished or cancelled job is replaced, and an active one means the provider is already
        // followed.
        if (epgAssignmentJobs[providerId]?.isActive == true) return
        epgAssignmentJobs[providerId] = viewModelScope.launch {
            // Each new list of assignments re-reads the resolution summary, so the summary follows
            // assignment changes. Both maps are keyed by provider, and other providers' entries
            // are kept.
            epgSourceRepository.getAssignments(providerId).collect { assignments ->
                val summary = epgSourceRepository.getResolutionSummary(providerId)
                _uiState.update { state ->
                    state.copy(
                        epgSourceAssignments = state.epgSourceAssignments + (providerId to assignments),
                        epgResolutionSummaries = state.epgResolutionSummaries + (providerId to summary)
                    )
                }
            }
        }
    }

    fun assignEpgSourceToProvider(providerId: Long, sourceId: Long) {
        viewModelScope.launch { epgSourceRepository.assignSourceToProvider(providerId, sourceId) }
    }

    fun unassignEpgSourceFromProvider(providerId: Long, sourceId: Long) {
        viewModelScope.launch { epgSourceRepository.unassignSourceFromProvider(providerId, sourceId) }
    }

    fun moveEpgSourceAssignmentUp(providerId: Long, sourceId: Long) {
        viewModelScope.launch { epgSourceRepository.moveAssignment(providerId, sourceId, up = true) }
    }

    fun moveEpgSourceAssignmentDown(providerId: Long, sourceId: Long) {
        viewModelScope.launch { epgSourceRepository.moveAssignment(providerId, sourceId, up = false) }
    }

    /** Moves the provider's guide by whole hours, up to twelve either way. */
    fun adjustEpgTimeShift(providerId: Long, hourDelta: Int) {
        // A provider with no stored shift counts as 0.
        val current = _uiState.value.epgTimeShiftMinutes[providerId] ?: 0
        // Hours become minutes and are clamped to plus or minus 720. From 660 minutes, +2 hours
        // gives 780, which is clamped to 720, and -1 hour gives 600.
        val next = (current + hourDelta * 60).coerceIn(-MAX_EPG_SHIFT_MINUTES, MAX_EPG_SHIFT_MINUTES)
        viewModelScope.launch { preferencesRepository.setEpgTimeShiftMinutes(providerId, next) }
    }

    fun resetEpgTimeShift(providerId: Long) {
        // Writes 0 minutes for the provider, the same value a missing entry is read as.
        viewModelScope.launch { preferencesRepository.setEpgTimeShiftMinutes(providerId, 0) }
    }

    fun setGuideSourcePolicy(providerId: Long, policy: GuideSourcePolicy) {
        viewModelScope.launch { epgSourceRepository.setGuideSourcePolicy(providerId, policy) }
    }

    fun setChannelLogoSourcePolicy(providerId: Long, policy: ChannelLogoSourcePolicy) {
        viewModelScope.launch { epgSourceRepository.setChannelLogoSourcePolicy(providerId, policy) }
    }

    fun toggleXtreamTextClassification() {
        // Flips the value shown in the state and writes the opposite.
        val enabled = !_uiState.value.useXtreamTextClassification
        viewModelScope.launch { preferencesRepository.setUseXtreamTextClassification(enabled) }
    }

    fun toggleXtreamBase64TextCompatibility() {
        val enabled = !_uiState.value.xtreamBase64TextCompatibility
        viewModelScope.launch { preferencesRepository.setXtreamBase64TextCompatibility(enabled) }
    }

    fun setCenterTwoSlotMultiviewLayout(enabled: Boolean) {
        viewModelScope.launch { preferencesRepository.setMultiViewCenterTwoSlotLayout(enabled) }
    }

    fun setMultiViewRespectProviderConnectionLimit(enabled: Boolean) {
        viewModelScope.launch { preferencesRepository.setMultiViewRespectProviderConnectionLimit(enabled) }
    }

    fun setPlayerLiveTranslationEnabled(enabled: Boolean) {
        viewModelScope.launch { preferencesRepository.setPlayerLiveTranslationEnabled(enabled) }
    }

    fun setPlayerLiveTranslationEndpoint(endpoint: String) {
        // Surrounding whitespace is trimmed before saving, so the stored endpoint never starts or
        // ends with spaces.
        viewModelScope.launch { preferencesRepository.setPlayerLiveTranslationEndpoint(endpoint.trim()) }
    }

    fun setPlayerAudioVideoSyncEnabled(enabled: Boolean) {
        viewModelScope.launch { preferencesRepository.setPlayerAudioVideoSyncEnabled(enabled) }
    }

    fun setPlayerCompatibilityMemoryEnabled(enabled: Boolean) {
        viewModelScope.launch { preferencesRepository.setPlayerCompatibilityMemoryEnabled(enabled) }
    }

    /** Forgets the playback failures learned on this device, so every output is tried again. */
    fun clearLearnedPlaybackCompatibility() {
        // Clears synchronously, then shows the message.
        audioCompatibilityMemoryStore.clear()
        showMessage(appContext.getString(R.string.settings_ffmpeg_compatibility_cleared))
    }

    fun runInternetSpeedTest() {
        // The flag is checked and set before launching, so a second tap while a test runs does
        // nothing.
        if (_uiState.value.isRunningSpeedTest) return
        _uiState.update { it.copy(isRunningSpeedTest = true) }
        viewModelScope.launch {
            try {
                val result = internetSpeedTestRunner.run()
                // Saves the result before showing it. If saving throws, the catch shows the error
                // and the result is not put in the state.
                preferencesRepository.setLastSpeedTestResult(
                    result.megabitsPerSecond,
                    result.measuredAtMs,
                    result.transport,
                    result.recommendedMaxHeight,
                    result.estimated
                )
                _uiState.update { it.copy(isRunningSpeedTest = false, speedTestResult = result) }
            } catch (error: Exception) {
                // Cancellation is rethrown so a cancelled scope ends the coroutine instead of
                // showing a failure message.
                if (error is kotlinx.coroutines.CancellationException) throw error
                _uiState.update {
                    // The flag is cleared, and the message holds the exception text or nothing
                    // when it has none.
                    it.copy(isRunningSpeedTest = false, errorMessage = appContext.getString(R.string.settings_speed_test_failed, error.message.orEmpty()))
                }
            }
        }
    }

    fun applySpeedTestRecommendationToWifi() {
        // speedTestResult is set in this file only by runInternetSpeedTest, so this does nothing
        // until a test has finished.
        val height = _uiState.value.speedTestResult?.recommendedMaxHeight ?: return
        viewModelScope.launch {
            preferencesRepository.setPlayerWifiMaxVideoHeight(height)
            // The message shows the height that was saved.
            showMessage(appContext.getString(R.string.settings_speed_test_wifi_applied, height))
        }
    }

    fun applySpeedTestRecommendationToEthernet() {
        // Same as the Wi-Fi case, writing the Ethernet limit instead.
        val height = _uiState.value.speedTestResult?.recommendedMaxHeight ?: return
        viewModelScope.launch {
            preferencesRepository.setPlayerEthernetMaxVideoHeight(height)
            showMessage(appContext.getString(R.string.settings_speed_test_ethernet_applied, height))
        }
    }

    fun checkForAppUpdates() {
        // Clears any earlier error as the check begins.
        _uiState.update { it.copy(isCheckingForUpdates = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                val release = appUpdatePort.fetchLatestRelease()
                val newer = appUpdatePort.isNewerThanCurrent(release.versionName)
                // The release is kept only when it is newer, so after a check that finds none,
                // downloadLatestUpdate returns at once.
                _uiState.update { it.copy(isCheckingForUpdates = false, latestRelease = release.takeIf { newer }) }
                showMessage(
                    if (newer) {
                        appContext.getString(R.string.settings_update_available_message, release.versionName)
                    } else {
                        appContext.getString(R.string.settings_update_current_message, appUpdatePort.currentVersionName)
                    }
                )
            } catch (error: Exception) {
                if (error is kotlinx.coroutines.CancellationException) throw error
                _uiState.update { it.copy(isCheckingForUpdates = false, errorMessage = appContext.getString(R.string.settings_update_error, error.message.orEmpty())) }
            }
        }
    }

    fun downloadLatestUpdate() {
        // Needs a newer release from checkForAppUpdates and no download already running.
        val release = _uiState.value.latestRelease ?: return
        if (_uiState.value.isDownloadingUpdate) return
        _uiState.update { it.copy(isDownloadingUpdate = true) }
        viewModelScope.launch {
            try {
                appUpdatePort.download(release)
                _uiState.update { it.copy(isDownloadingUpdate = false) }
                // Re-reads the downloaded version so the state can offer to install it.
                refreshDownloadState()
            } catch (error: Exception) {
                if (error is kotlinx.coroutines.CancellationException) throw error
                _uiState.update { it.copy(isDownloadingUpdate = false, errorMessage = appContext.getString(R.string.settings_update_error, error.message.orEmpty())) }
            }
        }
    }

    fun installDownloadedUpdate() {
        viewModelScope.launch {
            // False from the install gives the unavailable error instead of the started message.
            if (appUpdatePort.installDownloaded()) {
                showMessage(appContext.getString(R.string.settings_update_install_started))
            } else {
                _uiState.update { it.copy(errorMessage = appContext.getString(R.string.settings_update_download_unavailable)) }
            }
        }
    }

    fun refreshDownloadState() {
        viewModelScope.launch {
            // A downloaded version is shown only when newer than the running one. A file for the
            // installed version gives null.
            val downloaded = appUpdatePort.downloadedVersionName()?.takeIf { appUpdatePort.isNewerThanCurrent(it) }
            _uiState.update { it.copy(downloadedUpdateVersionName = downloaded) }
        }
    }

    fun setAutoCheckAppUpdates(enabled: Boolean) {
        viewModelScope.launch { preferencesRepository.setAutoCheckAppUpdates(enabled) }
    }

    fun setAutoDownloadAppUpdates(enabled: Boolean) {
        viewModelScope.launch { preferencesRepository.setAutoDownloadAppUpdates(enabled) }
    }

    fun viewCrashReport() {
        // Reads the latest report again rather than the one in the state.
        val report = diagnosticsPort.latestCrashReport()
        val text = report?.let(diagnosticsPort::readCrashReport)
        _uiState.update { it.copy(crashReport = report, crashReportText = text) }
        // A missing report or unreadable text gives the missing-report error. The state still
        // takes whatever was read.
        if (text == null) _uiState.update { it.copy(errorMessage = appContext.getString(R.string.settings_crash_report_missing)) }
    }

    fun dismissCrashReport() {
        _uiState.update { it.copy(crashReportText = null) }
    }

    fun deleteCrashReport() {
        // Deletes the report the state holds, or does nothing when it holds none.
        val report = _uiState.value.crashReport ?: return
        if (diagnosticsPort.deleteCrashReport(report)) {
            // After a delete, the state shows the next latest report, which may be null, and any
            // open text is closed.
            _uiState.update { it.copy(crashReport = diagnosticsPort.latestCrashReport(), crashReportText = null) }
            showMessage(appContext.getString(R.string.settings_crash_report_deleted))
        } else {
            _uiState.update { it.copy(errorMessage = appContext.getString(R.string.settings_crash_report_delete_failed)) }
        }
    }

    fun dismissError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    private companion object {
        /**
         * 720 minutes, the largest guide shift either way.
         */
        const val MAX_EPG_SHIFT_MINUTES = 12 * 60
    }
}
