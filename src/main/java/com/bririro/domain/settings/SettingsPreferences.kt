/*
 * Declares the values the settings screen shows as Flows, and for nearly every one a suspend
 * setter that writes it. appTimeFormat is the only read with no setter here, and
 * setLastSpeedTestResult is the only setter with no read. Many reads share a name and type with
 * PlayerPreferences. The parental PIN is never exposed; only whether one is set and whether a
 * given PIN matches.
 */
package com.bririro.domain.settings

import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.AppHomeDashboardShelf
import com.bririro.domain.model.AppLandingDestination
import com.bririro.domain.model.AppTimeFormat
import com.bririro.domain.model.AppTopLevelDestination
import com.bririro.domain.model.ExternalPlaybackMode
import kotlinx.coroutines.flow.Flow

/**
 * The preferences the settings screen writes.
 */
interface SettingsPreferences {
    /**
     * This is the only read in this interface without a setter.
     */
    val appTimeFormat: Flow<AppTimeFormat>

    val playerLiveClockEnabled: Flow<Boolean>

    val playerMediaSessionEnabled: Flow<Boolean>

    val incognitoMode: Flow<Boolean>

    val zapAutoRevert: Flow<Boolean>

    val playerFastRetryOnTransientFailures: Flow<Boolean>

    val playerConfirmClosePlayback: Flow<Boolean>

    val playerSubtitleTextScale: Flow<Float>

    val autoPlayNextEpisode: Flow<Boolean>

    val preventStandbyDuringPlayback: Flow<Boolean>

    val playerTimeshiftEnabled: Flow<Boolean>

    /**
     * Only tells whether a PIN exists; the PIN itself is checked through verifyParentalPin and
     * never emitted.
     */
    val hasParentalPin: Flow<Boolean>

    /**
     * AdultContentVisibilityPolicy treats a level of 0 or below as off, and any positive level as
     * on for aggregated rows, so levels 1 and 3 filter those rows the same way.
     */
    val parentalControlLevel: Flow<Int>

    suspend fun setParentalControlLevel(level: Int)

    val appTopLevelDestinations: Flow<List<AppTopLevelDestination>>

    val appLandingDestination: Flow<AppLandingDestination>

    val appHomeDashboardShelves: Flow<List<AppHomeDashboardShelf>>

    /**
     * Takes the whole shelf list rather than one shelf to add or remove.
     */
    suspend fun setAppHomeDashboardShelves(shelves: List<AppHomeDashboardShelf>)

    val playerExternalPlaybackMode: Flow<ExternalPlaybackMode>

    suspend fun setPlayerExternalPlaybackMode(mode: ExternalPlaybackMode)

    suspend fun setAppTopLevelDestinations(destinations: List<AppTopLevelDestination>)

    suspend fun setAppLandingDestination(destination: AppLandingDestination)

    suspend fun setPlayerLiveClockEnabled(enabled: Boolean)

    suspend fun setPlayerMediaSessionEnabled(enabled: Boolean)

    suspend fun setIncognitoMode(enabled: Boolean)

    suspend fun setZapAutoRevert(enabled: Boolean)

    suspend fun setPlayerFastRetryOnTransientFailures(enabled: Boolean)

    suspend fun setPlayerConfirmClosePlayback(enabled: Boolean)

    /**
     * The scale is a Float, and no range is enforced by this interface.
     */
    suspend fun setPlayerSubtitleTextScale(scale: Float)

    val playerSubtitleTextColor: Flow<Int>

    suspend fun setPlayerSubtitleTextColor(color: Int)

    val liveTvCategoryFilters: Flow<List<String>>

    /**
     * Replaces the filters with the given list of plain strings, for which no format is defined
     * here.
     */
    suspend fun setLiveTvCategoryFilters(filters: List<String>)

    suspend fun setAutoPlayNextEpisode(enabled: Boolean)

    suspend fun setPreventStandbyDuringPlayback(enabled: Boolean)

    suspend fun setPlayerTimeshiftEnabled(enabled: Boolean)

    val autoCheckAppUpdates: Flow<Boolean>

    val autoDownloadAppUpdates: Flow<Boolean>

    val playerWifiMaxVideoHeight: Flow<Int?>

    val playerEthernetMaxVideoHeight: Flow<Int?>

    /**
     * Keyed by provider id; setEpgTimeShiftMinutes writes a single provider's entry instead of the
     * whole map.
     */
    val epgTimeShiftByProvider: Flow<Map<Long, Int>>

    val useXtreamTextClassification: Flow<Boolean>

    val xtreamBase64TextCompatibility: Flow<Boolean>

    val multiViewCenterTwoSlotLayout: Flow<Boolean>

    val multiViewRespectProviderConnectionLimit: Flow<Boolean>

    val playerLiveTranslationEnabled: Flow<Boolean>
    val playerLiveTranslationEndpoint: Flow<String>

    val playerAudioVideoSyncEnabled: Flow<Boolean>

    val playerCompatibilityMemoryEnabled: Flow<Boolean>

    suspend fun setAutoCheckAppUpdates(enabled: Boolean)

    suspend fun setAutoDownloadAppUpdates(enabled: Boolean)

    /**
     * Accepts null to match the nullable read; PlayerPreferences documents null on its flow of the
     * same name as no height limit.
     */
    suspend fun setPlayerWifiMaxVideoHeight(maxHeight: Int?)

    suspend fun setPlayerEthernetMaxVideoHeight(maxHeight: Int?)

    /**
     * Write-only in this interface: no read of the stored result appears here, and every field
     * except estimated may be null.
     */
    suspend fun setLastSpeedTestResult(
        megabitsPerSecond: Double?,
        measuredAtMs: Long?,
        transport: String?,
        recommendedMaxHeight: Int?,
        estimated: Boolean
    )

    suspend fun setEpgTimeShiftMinutes(providerId: Long, minutes: Int)

    suspend fun setUseXtreamTextClassification(enabled: Boolean)

    suspend fun setXtreamBase64TextCompatibility(enabled: Boolean)

    suspend fun setMultiViewCenterTwoSlotLayout(enabled: Boolean)

    suspend fun setMultiViewRespectProviderConnectionLimit(enabled: Boolean)

    suspend fun setPlayerLiveTranslationEnabled(enabled: Boolean)
    /**
     * The endpoint is a plain String, and this interface does no validation on it.
     */
    suspend fun setPlayerLiveTranslationEndpoint(endpoint: String)

    suspend fun setPlayerAudioVideoSyncEnabled(enabled: Boolean)

    suspend fun setPlayerCompatibilityMemoryEnabled(enabled: Boolean)

    /**
     * Returns only whether the PIN matches and never exposes the stored one.
     */
    suspend fun verifyParentalPin(pin: String): Boolean

    suspend fun setParentalPin(pin: String)

    /** The live source that Live TV shows: a provider or a combined M3U profile; null while none is chosen. */
    val activeLiveSource: Flow<ActiveLiveSource?>

    /**
     * Passing null clears the choice, which makes activeLiveSource emit null.
     */
    suspend fun setActiveLiveSource(source: ActiveLiveSource?)

    /** The M3U providers whose playlist films stay among the live channels instead of going to Movies. */
    val m3uVodClassificationDisabledProviders: Flow<Set<Long>>

    /**
     * The read lists the providers where classification is disabled, while this setter takes
     * enabled, so the two run in opposite sense: passing false is what puts the provider into the
     * set.
     */
    suspend fun setM3uVodClassificationEnabled(providerId: Long, enabled: Boolean)

    /** How long the player's controls (films, episodes) and its live overlay stay up, in seconds. */
    val playerControlsTimeoutSeconds: Flow<Int>

    val playerLiveOverlayTimeoutSeconds: Flow<Int>

    /**
     * Seconds as an Int, with no bound enforced by this interface; the live overlay has its own
     * separate setter below.
     */
    suspend fun setPlayerControlsTimeoutSeconds(seconds: Int)

    suspend fun setPlayerLiveOverlayTimeoutSeconds(seconds: Int)
}
