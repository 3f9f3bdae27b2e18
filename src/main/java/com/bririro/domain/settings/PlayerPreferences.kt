/*
 * Declares the player's stored settings as Flows plus a few suspend writers. Most values are
 * global, while category visibility is kept per provider and content type, aspect ratio and
 * audio-video offset per channel, and track preferences globally or per title scope. Playback
 * observations are recorded per raw item or channel id and read back as whole maps. A caller that
 * wants to change one entry of a set reads the current value first and then writes the full
 * replacement.
 */
package com.bririro.domain.settings

import com.bririro.domain.model.AppTimeFormat
import com.bririro.domain.model.AudioOutputPreference
import com.bririro.domain.model.ChannelNumberingMode
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.DecoderMode
import com.bririro.domain.model.ExternalPlaybackMode
import com.bririro.domain.model.LiveChannelObservedQuality
import com.bririro.domain.model.LiveClockFont
import com.bririro.domain.model.LiveClockPosition
import com.bririro.domain.model.LiveClockSize
import com.bririro.domain.model.PlaybackBufferMode
import com.bririro.domain.model.PlayerBackButtonVisibility
import com.bririro.domain.model.PlayerSurfaceMode
import com.bririro.domain.model.RemoteShortcutPreferences
import com.bririro.domain.model.TimeshiftBackendPreference
import com.bririro.domain.model.VodHttpProtocolMode
import com.bririro.domain.model.VodVariantObservation
import kotlinx.coroutines.flow.Flow

/**
 * The stored preferences the player reads and writes. Every read is a Flow that emits the current
 * value and then each change.
 */
interface PlayerPreferences {
    val playerVodHttpProtocolMode: Flow<VodHttpProtocolMode>
    val playerFastRetryOnTransientFailures: Flow<Boolean>
    val playerPlaybackBufferMode: Flow<PlaybackBufferMode>
    /**
     * The timeout flows are plain Ints, and this interface enforces no range on them.
     */
    val playerDiagnosticsTimeoutSeconds: Flow<Int>
    val playerControlsTimeoutSeconds: Flow<Int>
    val playerLiveOverlayTimeoutSeconds: Flow<Int>
    val playerNoticeTimeoutSeconds: Flow<Int>

    /**
     * Null means no height limit on that network type.
     */
    val playerWifiMaxVideoHeight: Flow<Int?>
    /**
     * The Ethernet counterpart of the Wi-Fi limit above; null has the same meaning here.
     */
    val playerEthernetMaxVideoHeight: Flow<Int?>
    val playerSurfaceMode: Flow<PlayerSurfaceMode>
    val playerTimeshiftEnabled: Flow<Boolean>
    val playerTimeshiftBackend: Flow<TimeshiftBackendPreference>
    val playerTimeshiftDepthMinutes: Flow<Int>
    val playerLiveTranslationEnabled: Flow<Boolean>
    val playerLiveTranslationEndpoint: Flow<String>
    val appLanguage: Flow<String>
    val playerLiveClockEnabled: Flow<Boolean>
    val playerLiveClockPosition: Flow<LiveClockPosition>
    val playerLiveClockSize: Flow<LiveClockSize>
    val playerLiveClockFont: Flow<LiveClockFont>
    val appTimeFormat: Flow<AppTimeFormat>
    val playerMediaSessionEnabled: Flow<Boolean>
    val playerBackButtonVisibility: Flow<PlayerBackButtonVisibility>
    val playerConfirmClosePlayback: Flow<Boolean>
    val playerCompatibilityMemoryEnabled: Flow<Boolean>
    val playerExternalPlaybackMode: Flow<ExternalPlaybackMode>
    val defaultStopPlaybackTimerMinutes: Flow<Int>
    val defaultIdleStandbyTimerMinutes: Flow<Int>
    val preventStandbyDuringPlayback: Flow<Boolean>
    val playerVideoDecoderMode: Flow<DecoderMode>
    val playerAudioDecoderMode: Flow<DecoderMode>
    val playerAudioOutputPreference: Flow<AudioOutputPreference>
    val preferredAudioLanguage: Flow<String>
    /**
     * Unlike getVodTrackPreferences, this flow is not nullable, so it always has a value even for
     * a title that has nothing stored under its own scope.
     */
    val globalVodTrackPreferences: Flow<VodTrackPreferences>
    val autoPlayNextEpisode: Flow<Boolean>
    val zapAutoRevert: Flow<Boolean>
    val parentalControlLevel: Flow<Int>
    val remoteShortcutPreferences: Flow<RemoteShortcutPreferences>
    val liveChannelNumberingMode: Flow<ChannelNumberingMode>
    /**
     * Muted, playback speed and audio-video offset are among the few flows here with a writer in
     * this interface: setPlayerMuted, setPlayerPlaybackSpeed and setPlayerAudioVideoOffsetMs.
     */
    val playerMuted: Flow<Boolean>
    val playerPlaybackSpeed: Flow<Float>
    val playerSubtitleTextScale: Flow<Float>
    val playerSubtitleTextColor: Flow<Int>
    val playerSubtitleBackgroundColor: Flow<Int>
    /**
     * This is the global offset; the per-channel offset is kept apart, and
     * clearAudioVideoOffsetForChannel can return it to none.
     */
    val playerAudioVideoOffsetMs: Flow<Int>
    val playerAudioVideoSyncEnabled: Flow<Boolean>

    /**
     * Keyed by raw item id for VOD and by raw channel id for live.
     */
    val vodVariantObservations: Flow<Map<Long, VodVariantObservation>>
    val liveVariantObservations: Flow<Map<Long, LiveChannelObservedQuality>>

    /**
     * Sets are kept per provider and per content type, so hiding a category for live leaves the
     * same id visible for other types.
     */
    fun getHiddenCategoryIds(providerId: Long, type: ContentType): Flow<Set<Long>>

    /**
     * Takes the full set rather than one id; to hide one more category, pass the current set from
     * getHiddenCategoryIds with that id added.
     */
    suspend fun setHiddenCategoryIds(providerId: Long, type: ContentType, ids: Set<Long>)

    fun getPinnedCategoryIds(providerId: Long, type: ContentType): Flow<Set<Long>>

    /**
     * Like setHiddenCategoryIds, this writes the whole pinned set for one provider and content
     * type.
     */
    suspend fun setPinnedCategoryIds(providerId: Long, type: ContentType, ids: Set<Long>)

    /**
     * Read-only here, because this interface has no matching setter.
     */
    fun getLastLiveCategoryId(providerId: Long): Flow<Long?>

    fun getAspectRatioForChannel(channelId: Long): Flow<String?>

    /**
     * Emits null while the channel has no offset of its own.
     */
    fun observeAudioVideoOffsetForChannel(channelId: Long): Flow<Int?>

    /**
     * The ratio is a plain String, and this interface defines no format for it, so the writer and
     * the reader must agree on one.
     */
    suspend fun setAspectRatioForChannel(channelId: Long, ratio: String)

    suspend fun setAudioVideoOffsetForChannel(channelId: Long, offsetMs: Int)

    /**
     * Clearing differs from setting 0: 0 is an offset of its own, while after clearing
     * observeAudioVideoOffsetForChannel emits null again.
     */
    suspend fun clearAudioVideoOffsetForChannel(channelId: Long)

    /**
     * Emits null while nothing is stored for the scope.
     */
    fun getVodTrackPreferences(scope: VodTrackPreferenceScope): Flow<VodTrackPreferences?>

    suspend fun setGlobalVodTrackPreferences(preferences: VodTrackPreferences)

    /**
     * Movie and Series scopes with equal ids are separate keys, so writing one never changes the
     * other.
     */
    suspend fun setVodTrackPreferences(scope: VodTrackPreferenceScope, preferences: VodTrackPreferences)

    /**
     * vodVariantObservations is a map keyed by id, so it holds at most one observation for each
     * rawItemId.
     */
    suspend fun recordVodVariantObservation(rawItemId: Long, observation: VodVariantObservation)

    suspend fun recordLiveVariantObservation(rawChannelId: Long, observedQuality: LiveChannelObservedQuality)

    /**
     * Stored per provider and logical group; this interface has no read for it.
     */
    suspend fun setPreferredLiveVariant(providerId: Long, logicalGroupId: String, rawChannelId: Long)

    suspend fun setPlayerMuted(muted: Boolean)

    suspend fun setPlayerPlaybackSpeed(speed: Float)

    suspend fun setPlayerAudioVideoOffsetMs(offsetMs: Int)
}
