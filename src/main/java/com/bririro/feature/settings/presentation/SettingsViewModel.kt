package com.bririro.feature.settings.presentation

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.domain.manager.BackupConflictStrategy
import com.bririro.domain.manager.BackupImportPlan
import com.bririro.domain.manager.BackupManager
import com.bririro.domain.model.Result
import com.bririro.feature.settings.R
import com.bririro.domain.manager.BackupRestoreStatusStore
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
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Fixed leading text used for background index status messages.
 */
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
    internal val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            combine(providerRepository.getProviders(), providerRepository.getActiveProvider()) { providers, active ->
                providers to active?.id
            }.collect { (providers, activeId) ->
                _uiState.update { it.copy(providers = providers, activeProviderId = activeId) }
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
    }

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

    fun syncProvider(providerId: Long) {
        settingsOperations.syncProviderNow(providerId)
        showMessage(appContext.getString(R.string.settings_sync_started))
    }

    fun deleteProvider(providerId: Long) {
        viewModelScope.launch {
            settingsOperations.deleteProvider(providerId)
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

    fun setSubtitleTextScale(scale: Float) {
        viewModelScope.launch { preferencesRepository.setPlayerSubtitleTextScale(scale) }
    }

    suspend fun verifyParentalPin(pin: String): Boolean = preferencesRepository.verifyParentalPin(pin)

    fun changeParentalPin(pin: String) {
        viewModelScope.launch {
            preferencesRepository.setParentalPin(pin)
            showMessage(appContext.getString(R.string.settings_pin_changed))
        }
    }

    fun exportBackup(uriString: String) {
        viewModelScope.launch {
            when (val result = backupManager.exportConfig(uriString)) {
                is Result.Success -> showMessage(appContext.getString(R.string.settings_backup_saved))
                is Result.Error -> showMessage(appContext.getString(R.string.settings_backup_failed, result.message))
                Result.Loading -> Unit
            }
        }
    }

    fun importBackup(uriString: String, conflictStrategy: BackupConflictStrategy) {
        viewModelScope.launch {
            val plan = BackupImportPlan(conflictStrategy = conflictStrategy, importSavedLibrary = false, importPlaybackHistory = false)
            when (val result = backupManager.importConfig(uriString, plan)) {
                is Result.Success -> showMessage(appContext.getString(R.string.settings_backup_restored, result.data.joinToString(", ")))
                is Result.Error -> showMessage(appContext.getString(R.string.settings_backup_failed, result.message))
                Result.Loading -> Unit
            }
        }
    }

    fun dismissMessage() {
        _uiState.update { it.copy(successMessage = null) }
    }

    private fun showMessage(message: String) {
        _uiState.update { it.copy(successMessage = message) }
    }

    fun setPlayerLiveClockEnabled(enabled: Boolean) {
        viewModelScope.launch { preferencesRepository.setPlayerLiveClockEnabled(enabled) }
    }

    fun toggleIncognitoMode() {
        val enabled = !_uiState.value.incognitoMode
        viewModelScope.launch { preferencesRepository.setIncognitoMode(enabled) }
    }

    fun setPlayerMediaSessionEnabled(enabled: Boolean) {
        viewModelScope.launch { preferencesRepository.setPlayerMediaSessionEnabled(enabled) }
    }
}
