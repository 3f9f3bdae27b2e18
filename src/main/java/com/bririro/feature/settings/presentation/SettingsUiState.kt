package com.bririro.feature.settings.presentation

import com.bririro.domain.model.EpgResolutionSummary
import com.bririro.domain.model.EpgSource
import com.bririro.domain.model.ExternalPlaybackMode
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.ProviderEpgSourceAssignment
import com.bririro.feature.settings.api.SettingsAppRelease
import com.bririro.feature.settings.api.SettingsCrashReport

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
    val autoPlayNextEpisode: Boolean = true,
    val preventStandbyDuringPlayback: Boolean = true,
    val playerTimeshiftEnabled: Boolean = false,
    val playerExternalPlaybackMode: ExternalPlaybackMode = ExternalPlaybackMode.INTERNAL_PLAYER,
    val hasParentalPin: Boolean = false,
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
    val playerEthernetMaxVideoHeight: Int? = null
)
