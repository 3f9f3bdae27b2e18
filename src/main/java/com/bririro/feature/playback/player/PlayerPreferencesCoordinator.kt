/*
 * Gives playback code a single injectable object for the player's stored preferences, with every
 * member forwarding to the injected PlayerPreferences repository. Properties are read from the
 * repository once, when the coordinator is built, and keep those same objects afterwards.
 * Functions call the repository again on each call and pass their arguments through unchanged.
 * Writes are suspend functions, so they must run from a coroutine, and the coordinator holds no
 * state beyond the repository reference.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LiveChannelObservedQuality
import com.bririro.domain.model.VodVariantObservation
import com.bririro.domain.settings.PlayerPreferences
import com.bririro.domain.settings.VodTrackPreferenceScope
import com.bririro.domain.settings.VodTrackPreferences
import javax.inject.Inject

/**
 * Constructor injection lets the dependency-injection graph build this class from a
 * PlayerPreferences binding, and internal visibility keeps it inside this module.
 */
internal class PlayerPreferencesCoordinator @Inject constructor(private val preferencesRepository: PlayerPreferences) {
    /**
     * Each of these initializers runs once during construction, so a property holds whatever
     * object the repository returned at that moment. If the repository's getter later returns a
     * different object, this coordinator still keeps the first one.
     */
    internal val playerVodHttpProtocolMode = preferencesRepository.playerVodHttpProtocolMode
    internal val playerFastRetryOnTransientFailures = preferencesRepository.playerFastRetryOnTransientFailures
    internal val playerPlaybackBufferMode = preferencesRepository.playerPlaybackBufferMode
    internal val playerDiagnosticsTimeoutSeconds = preferencesRepository.playerDiagnosticsTimeoutSeconds
    internal val playerControlsTimeoutSeconds = preferencesRepository.playerControlsTimeoutSeconds
    internal val playerLiveOverlayTimeoutSeconds = preferencesRepository.playerLiveOverlayTimeoutSeconds
    internal val playerNoticeTimeoutSeconds = preferencesRepository.playerNoticeTimeoutSeconds
    internal val playerWifiMaxVideoHeight = preferencesRepository.playerWifiMaxVideoHeight
    internal val playerEthernetMaxVideoHeight = preferencesRepository.playerEthernetMaxVideoHeight
    internal val playerSurfaceMode = preferencesRepository.playerSurfaceMode
    internal val playerTimeshiftEnabled = preferencesRepository.playerTimeshiftEnabled
    internal val playerTimeshiftBackend = preferencesRepository.playerTimeshiftBackend
    internal val playerTimeshiftDepthMinutes = preferencesRepository.playerTimeshiftDepthMinutes
    internal val playerLiveTranslationEnabled = preferencesRepository.playerLiveTranslationEnabled
    internal val playerLiveTranslationEndpoint = preferencesRepository.playerLiveTranslationEndpoint
    internal val appLanguage = preferencesRepository.appLanguage
    internal val playerLiveClockEnabled = preferencesRepository.playerLiveClockEnabled
    internal val playerLiveClockPosition = preferencesRepository.playerLiveClockPosition
    internal val playerLiveClockSize = preferencesRepository.playerLiveClockSize
    internal val playerLiveClockFont = preferencesRepository.playerLiveClockFont
    internal val appTimeFormat = preferencesRepository.appTimeFormat
    internal val playerMediaSessionEnabled = preferencesRepository.playerMediaSessionEnabled
    internal val playerBackButtonVisibility = preferencesRepository.playerBackButtonVisibility
    internal val playerConfirmClosePlayback = preferencesRepository.playerConfirmClosePlayback
    internal val playerCompatibilityMemoryEnabled = preferencesRepository.playerCompatibilityMemoryEnabled
    internal val playerExternalPlaybackMode = preferencesRepository.playerExternalPlaybackMode
    internal val defaultStopPlaybackTimerMinutes = preferencesRepository.defaultStopPlaybackTimerMinutes
    internal val defaultIdleStandbyTimerMinutes = preferencesRepository.defaultIdleStandbyTimerMinutes
    internal val preventStandbyDuringPlayback = preferencesRepository.preventStandbyDuringPlayback
    internal val playerVideoDecoderMode = preferencesRepository.playerVideoDecoderMode
    internal val playerAudioDecoderMode = preferencesRepository.playerAudioDecoderMode
    internal val playerAudioOutputPreference = preferencesRepository.playerAudioOutputPreference
    internal val preferredAudioLanguage = preferencesRepository.preferredAudioLanguage
    internal val globalVodTrackPreferences = preferencesRepository.globalVodTrackPreferences
    internal val autoPlayNextEpisode = preferencesRepository.autoPlayNextEpisode
    internal val zapAutoRevert = preferencesRepository.zapAutoRevert
    internal val parentalControlLevel = preferencesRepository.parentalControlLevel
    internal val remoteShortcutPreferences = preferencesRepository.remoteShortcutPreferences
    internal val liveChannelNumberingMode = preferencesRepository.liveChannelNumberingMode
    internal val playerMuted = preferencesRepository.playerMuted
    internal val playerPlaybackSpeed = preferencesRepository.playerPlaybackSpeed
    internal val playerSubtitleTextScale = preferencesRepository.playerSubtitleTextScale
    internal val playerSubtitleTextColor = preferencesRepository.playerSubtitleTextColor
    internal val playerSubtitleBackgroundColor = preferencesRepository.playerSubtitleBackgroundColor
    internal val playerAudioVideoOffsetMs = preferencesRepository.playerAudioVideoOffsetMs
    internal val playerAudioVideoSyncEnabled = preferencesRepository.playerAudioVideoSyncEnabled

    /**
     * The expression body passes the repository's return value straight through, so the result
     * type is whatever the repository declares. One providerId and type pair addresses one stored
     * set.
     */
    internal fun getHiddenCategoryIds(providerId: Long, type: ContentType) = preferencesRepository.getHiddenCategoryIds(providerId, type)
    internal fun getPinnedCategoryIds(providerId: Long, type: ContentType) = preferencesRepository.getPinnedCategoryIds(providerId, type)
    /**
     * Unlike the block-bodied setters below, this and setHiddenCategoryIds return whatever the
     * repository's setter returns rather than Unit.
     */
    internal suspend fun setPinnedCategoryIds(providerId: Long, type: ContentType, ids: Set<Long>) =
        preferencesRepository.setPinnedCategoryIds(providerId, type, ids)
    internal suspend fun setHiddenCategoryIds(providerId: Long, type: ContentType, ids: Set<Long>) =
        preferencesRepository.setHiddenCategoryIds(providerId, type, ids)
    internal fun getLastLiveCategoryId(providerId: Long) = preferencesRepository.getLastLiveCategoryId(providerId)
    /**
     * Aspect ratio is read per channel id, and its setter below hands the ratio over as an
     * unparsed String.
     */
    internal fun getAspectRatioForChannel(channelId: Long) = preferencesRepository.getAspectRatioForChannel(channelId)
    /**
     * The per-channel offset is observed separately from the global playerAudioVideoOffsetMs
     * property, and nothing here combines the two.
     */
    internal fun observeAudioVideoOffsetForChannel(channelId: Long) = preferencesRepository.observeAudioVideoOffsetForChannel(channelId)

    /**
     * Block body, so the repository call's result is discarded and the function returns Unit.
     */
    internal suspend fun setAspectRatioForChannel(channelId: Long, ratio: String) {
        preferencesRepository.setAspectRatioForChannel(channelId, ratio)
    }

    internal suspend fun setAudioVideoOffsetForChannel(channelId: Long, offsetMs: Int) {
        preferencesRepository.setAudioVideoOffsetForChannel(channelId, offsetMs)
    }

    /**
     * Removal has its own repository call, distinct from calling setAudioVideoOffsetForChannel
     * with 0.
     */
    internal suspend fun clearAudioVideoOffsetForChannel(channelId: Long) {
        preferencesRepository.clearAudioVideoOffsetForChannel(channelId)
    }

    internal fun getVodTrackPreferences(scope: VodTrackPreferenceScope) = preferencesRepository.getVodTrackPreferences(scope)
    /**
     * Because this is a function, unlike liveVariantObservations below, it reads the repository
     * property on every call rather than once at construction.
     */
    internal fun getVodVariantObservations() = preferencesRepository.vodVariantObservations

    /**
     * Captured once at construction, like the properties at the top.
     */
    internal val liveVariantObservations = preferencesRepository.liveVariantObservations

    internal suspend fun setGlobalVodTrackPreferences(preferences: VodTrackPreferences) {
        preferencesRepository.setGlobalVodTrackPreferences(preferences)
    }

    /**
     * Writes only the given scope, while setGlobalVodTrackPreferences above writes the global set
     * through its own repository call.
     */
    internal suspend fun setVodTrackPreferences(scope: VodTrackPreferenceScope, preferences: VodTrackPreferences) {
        preferencesRepository.setVodTrackPreferences(scope, preferences)
    }

    /**
     * rawItemId is forwarded as given, with no lookup or conversion of the id here.
     */
    internal suspend fun recordVodVariantObservation(
        rawItemId: Long,
        observation: VodVariantObservation
    ) {
        preferencesRepository.recordVodVariantObservation(rawItemId, observation)
    }

    internal suspend fun recordLiveVariantObservation(
        rawChannelId: Long,
        observedQuality: LiveChannelObservedQuality
    ) {
        preferencesRepository.recordLiveVariantObservation(rawChannelId, observedQuality)
    }

    /**
     * The preferred variant is keyed by providerId and logicalGroupId, with rawChannelId as the
     * value. Calling again with the same pair sends the new channel id to the repository.
     */
    internal suspend fun setPreferredLiveVariant(
        providerId: Long,
        logicalGroupId: String,
        rawChannelId: Long
    ) {
        preferencesRepository.setPreferredLiveVariant(providerId, logicalGroupId, rawChannelId)
    }

    /**
     * These three setters write values that are also exposed through the playerMuted,
     * playerPlaybackSpeed and playerAudioVideoOffsetMs properties above. Speed and offset are
     * forwarded with no range check here.
     */
    internal suspend fun setPlayerMuted(muted: Boolean) {
        preferencesRepository.setPlayerMuted(muted)
    }

    internal suspend fun setPlayerPlaybackSpeed(speed: Float) {
        preferencesRepository.setPlayerPlaybackSpeed(speed)
    }

    internal suspend fun setPlayerAudioVideoOffsetMs(offsetMs: Int) {
        preferencesRepository.setPlayerAudioVideoOffsetMs(offsetMs)
    }
}
