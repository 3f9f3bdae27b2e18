/*
 * Holds everything the settings screen draws in one immutable snapshot, with defaults for the
 * state before anything has loaded. SettingsUiState gathers provider, playback, guide, update,
 * Drive backup and recording data, and isSyncing is derived from the syncing provider id.
 * toUiModel turns a reported onboarding phase text into the string resource that a provider card
 * shows.
 */
package com.bririro.feature.settings.presentation

import androidx.annotation.StringRes

import com.bririro.domain.manager.DriveAccount
import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.CombinedM3uProfile
import com.bririro.domain.repository.ProviderSyncReport
import com.bririro.domain.settings.DatabaseMaintenanceSnapshot
import com.bririro.domain.manager.DriveBackupSnapshot
import com.bririro.domain.manager.DriveSyncStatus
import com.bririro.domain.model.AppHomeDashboardShelf
import com.bririro.domain.model.AppLandingDestination
import com.bririro.domain.model.AppTimeFormat
import com.bririro.domain.model.AppTopLevelDestination
import com.bririro.domain.model.EpgResolutionSummary
import com.bririro.domain.model.EpgSource
import com.bririro.domain.model.ExternalPlaybackMode
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.ProviderEpgSourceAssignment
import com.bririro.domain.model.RecordingItem
import com.bririro.feature.settings.api.SettingsAppRelease
import com.bririro.domain.settings.SettingsXtreamLiveOnboarding
import com.bririro.feature.settings.R
import com.bririro.feature.settings.api.SettingsCrashReport

/**
 * As a data class, two states compare equal field by field, and copy gives a new state with some
 * fields changed. The defaults are empty lists, maps and sets, and null for absent messages and
 * results. Subtitles start at scale 1 in white, and both player overlay timeouts are 5 seconds.
 * Every top-level destination is listed in enum order, Home is the landing page and the time
 * format follows the system. The two Drive backup lists are nullable, so null is a value distinct
 * from an empty list.
 */
data class SettingsUiState(
    val providers: List<LegacyProvider> = emptyList(),
    val activeProviderId: Long? = null,
    val playerLiveClockEnabled: Boolean = false,
    val playerMediaSessionEnabled: Boolean = true,
    val incognitoMode: Boolean = false,
    val zapAutoRevert: Boolean = true,
    val playerFastRetryOnTransientFailures: Boolean = false,
    val playerConfirmClosePlayback: Boolean = false,
    val subtitleTextScale: Float = 1f,
    val subtitleTextColor: Int = android.graphics.Color.WHITE,
    val liveTvQuickFilters: List<String> = emptyList(),
    val autoPlayNextEpisode: Boolean = true,
    val preventStandbyDuringPlayback: Boolean = true,
    val playerTimeshiftEnabled: Boolean = false,
    val playerExternalPlaybackMode: ExternalPlaybackMode = ExternalPlaybackMode.INTERNAL_PLAYER,
    val hasParentalPin: Boolean = false,
    val parentalControlLevel: Int = 0,
    val successMessage: String? = null,
    val errorMessage: String? = null,
    val epgSources: List<EpgSource> = emptyList(),
    val epgSourceAssignments: Map<Long, List<ProviderEpgSourceAssignment>> = emptyMap(),
    val epgResolutionSummaries: Map<Long, EpgResolutionSummary> = emptyMap(),
    val epgTimeShiftMinutes: Map<Long, Int> = emptyMap(),
    val useXtreamTextClassification: Boolean = true,
    val xtreamBase64TextCompatibility: Boolean = false,
    val multiViewCenterTwoSlotLayout: Boolean = false,
    val multiViewRespectProviderConnectionLimit: Boolean = true,
    val playerLiveTranslationEnabled: Boolean = false,
    val playerLiveTranslationEndpoint: String = "",
    val playerAudioVideoSyncEnabled: Boolean = false,
    val playerCompatibilityMemoryEnabled: Boolean = true,
    val autoCheckAppUpdates: Boolean = true,
    val autoDownloadAppUpdates: Boolean = false,
    val isCheckingForUpdates: Boolean = false,
    val isDownloadingUpdate: Boolean = false,
    val latestRelease: SettingsAppRelease? = null,
    val downloadedUpdateVersionName: String? = null,
    val crashReport: SettingsCrashReport? = null,
    val crashReportText: String? = null,
    val isRunningSpeedTest: Boolean = false,
    val speedTestResult: InternetSpeedTestResult? = null,
    val playerWifiMaxVideoHeight: Int? = null,
    val playerEthernetMaxVideoHeight: Int? = null,
    val appTopLevelDestinations: List<AppTopLevelDestination> = AppTopLevelDestination.entries,
    val appLandingDestination: AppLandingDestination = AppLandingDestination.HOME,
    val appHomeDashboardShelves: List<AppHomeDashboardShelf> = AppHomeDashboardShelf.DefaultOrder,
    val syncingProviderId: Long? = null,
    val xtreamLiveOnboardingPhaseByProvider: Map<Long, String> = emptyMap(),
    val xtreamLiveOnboardingByProvider: Map<Long, XtreamLiveOnboardingUiModel> = emptyMap(),
    val combinedProfiles: List<CombinedM3uProfile> = emptyList(),
    val availableM3uProviders: List<LegacyProvider> = emptyList(),
    val activeLiveSource: ActiveLiveSource? = null,
    val m3uVodClassificationDisabled: Set<Long> = emptySet(),
    val syncWarningsByProvider: Map<Long, List<String>> = emptyMap(),
    val xtreamIndexSectionStatusByProvider: Map<Long, List<String>> = emptyMap(),
    val diagnosticsByProvider: Map<Long, ProviderSyncReport> = emptyMap(),
    val databaseMaintenance: DatabaseMaintenanceSnapshot? = null,
    val pulledBackupUri: String? = null,
    val playerControlsTimeoutSeconds: Int = 5,
    val playerLiveOverlayTimeoutSeconds: Int = 5,
    val driveAccount: DriveAccount? = null,
    val driveSyncStatus: DriveSyncStatus = DriveSyncStatus(),
    val isDriveBusy: Boolean = false,
    val driveRestoreChoices: List<DriveBackupSnapshot>? = null,
    val managedDriveBackups: List<DriveBackupSnapshot>? = null,
    val restoreSyncProviders: List<LegacyProvider> = emptyList(),
    val restoreSyncSelection: Set<Long> = emptySet(),
    val recordingItems: List<RecordingItem> = emptyList(),
    val appTimeFormat: AppTimeFormat = AppTimeFormat.SYSTEM
) {
    // This is true exactly when a provider id is stored as syncing. The state holds only one such
    // id, so it tracks at most one running sync.
    val isSyncing: Boolean get() = syncingProviderId != null
}

/** An Xtream provider's first live catalog load as its card shows it. */
data class XtreamLiveOnboardingUiModel(@param:StringRes val label: Int)

/**
 * The phase is matched case-insensitively by upper-casing it with the invariant locale, so
 * "staged" and "Staged" both give the staged label. Six phases have their own label. Any other
 * text, such as "done", falls through to the starting label, so an unknown phase still shows a
 * label instead of failing.
 */
internal fun SettingsXtreamLiveOnboarding.toUiModel(): XtreamLiveOnboardingUiModel = XtreamLiveOnboardingUiModel(
    when (phase.uppercase()) {
        "FETCHING" -> R.string.settings_provider_live_onboarding_fetching
        "STAGED" -> R.string.settings_provider_live_onboarding_staged
        "COMMITTING" -> R.string.settings_provider_live_onboarding_committing
        "RECOVERING" -> R.string.settings_provider_live_onboarding_recovering
        "INCOMPLETE" -> R.string.settings_provider_live_onboarding_incomplete
        "FAILED" -> R.string.settings_provider_live_onboarding_failed
        else -> R.string.settings_provider_live_onboarding_starting
    }
)
