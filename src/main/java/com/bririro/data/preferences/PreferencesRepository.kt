/*
 * Reads and writes the app's settings and small remembered state through one Preferences
 * DataStore, which getDataStore caches per file. Every read property derives its value from the
 * data flow, either with an inline map or by wrapping data in a small Flow class. Every setter is
 * one dataStore.edit transaction, so read-modify-write steps inside a setter are atomic. Several
 * values are packed into text: comma lists, newline lists and tab-separated lines. The decode
 * functions here read them and the matching setters write them, so both sides must keep one
 * format. Per-provider, per-channel and per-preset settings use keys built from the id.
 */
package com.bririro.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.AppHomeDashboardShelf
import com.bririro.domain.model.AppLandingDestination
import com.bririro.domain.model.AppTheme
import com.bririro.domain.model.AppTimeFormat
import com.bririro.domain.model.AppTopLevelDestination
import com.bririro.domain.model.AudioOutputPreference
import com.bririro.domain.model.CategorySortMode
import com.bririro.domain.model.ChannelNumberingMode
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.DecoderMode
import com.bririro.domain.model.ExternalPlaybackMode
import com.bririro.domain.model.GroupedChannelLabelMode
import com.bririro.domain.model.LiveChannelGroupingMode
import com.bririro.domain.model.LiveChannelObservedQuality
import com.bririro.domain.model.LiveClockFont
import com.bririro.domain.model.LiveClockPosition
import com.bririro.domain.model.LiveClockSize
import com.bririro.domain.model.LiveStreamFormatMode
import com.bririro.domain.model.LiveVariantPreferenceMode
import com.bririro.domain.model.PlaybackBufferMode
import com.bririro.domain.model.PlayerBackButtonVisibility
import com.bririro.domain.model.PlayerSurfaceMode
import com.bririro.domain.model.RemoteColorButton
import com.bririro.domain.model.RemoteShortcutAction
import com.bririro.domain.model.RemoteShortcutPreferences
import com.bririro.domain.model.RemoteShortcutProfile
import com.bririro.domain.model.TimeshiftBackendPreference
import com.bririro.domain.model.VodCategoryLoadMode
import com.bririro.domain.model.VodDuplicateHandlingMode
import com.bririro.domain.model.VodHttpProtocolMode
import com.bririro.domain.model.VodVariantObservation
import com.bririro.domain.model.VodVariantPreferenceMode
import com.bririro.domain.settings.DatabaseMaintenanceSnapshot
import com.bririro.domain.settings.PlayerPreferences
import com.bririro.domain.settings.SettingsPreferences
import com.bririro.domain.settings.VodTrackPreferenceScope
import com.bririro.domain.settings.VodTrackPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

/**
 * The app's settings and small remembered state, kept in the "user_preferences" Preferences
 * DataStore. Every read is a cold Flow that emits the current value and then one value per change
 * of the store; every write is one DataStore edit.
 */
@Singleton
class PreferencesRepository @Inject constructor(
    @param:ApplicationContext val context: Context,
    private val corruptionRecovery: PreferencesCorruptionRecovery
) : PlayerPreferences, SettingsPreferences {

    /**
     * Resolved on every access, but getDataStore returns the cached instance for the file, so all
     * reads and edits go to the same DataStore.
     */
    private val dataStore: DataStore<Preferences>
        get() = getDataStore(context)

    /**
     * A new reference to the DataStore's data flow on each access; collecting it emits the current
     * preferences and then a fresh snapshot after each committed edit.
     */
    private val data: Flow<Preferences>
        get() = dataStore.data

    /**
     * The one DataStore of the context's preferences file in this process. A corrupt file is
     * replaced with empty preferences after PreferencesCorruptionRecovery has kept a snapshot.
     */
    fun getDataStore(context: Context): DataStore<Preferences> {
        // The absolute path of this file is the cache key, so any context resolving to the same
        // file gets the same DataStore.
        val file = context.preferencesDataStoreFile(PREFERENCES_DATASTORE_NAME)
        // computeIfAbsent creates at most one DataStore per path, even when first calls race.
        // DataStore does not allow two active instances on one file in a process, so creating one
        // outside this map would fail.
        return dataStores.computeIfAbsent(file.absolutePath) {
            // The handler runs only when the file cannot be read as preferences. Whatever recover
            // returns replaces the file's contents.
            PreferenceDataStoreFactory.create(
                corruptionHandler = ReplaceFileCorruptionHandler { cause ->
                    corruptionRecovery.recover(cause, PREFERENCES_DATASTORE_NAME)
                },
                produceFile = { file }
            )
        }
    }

    // Decoding of the encoded values; each accepts null (never stored) and skips what does not parse.

    fun decodeEpgTimeShifts(encoded: String?): Map<Long, Int> = decodeEpgTimeShiftMap(encoded)

    /**
     * Comma-separated shelf names; unknown names are dropped. Never stored gives the default shelves.
     */
    fun decodeAppHomeDashboardShelves(encoded: String?): List<AppHomeDashboardShelf> {
        // Only null takes the default order. A stored value is always parsed, even when none of
        // its names match an entry.
        if (encoded == null) return AppHomeDashboardShelf.DefaultOrder
        // Names are trimmed and matched exactly against entry names. For example " A ,B" looks up
        // entries named A and B, and a name with no matching entry is dropped before
        // normalizeForStorage sees the list.
        return AppHomeDashboardShelf.normalizeForStorage(
            encoded.split(',').mapNotNull { name -> AppHomeDashboardShelf.entries.firstOrNull { it.name == name.trim() } }
        )
    }

    /**
     * Comma-separated storage values; never stored gives every destination in its default order.
     */
    fun decodeAppTopLevelDestinations(encoded: String?): List<AppTopLevelDestination> {
        // Unlike the shelves, destinations are matched on storageValue rather than on the enum
        // name, so renaming an entry is harmless but changing its storageValue loses it.
        if (encoded == null) return AppTopLevelDestination.entries.toList()
        return AppTopLevelDestination.normalizeForStorage(
            encoded.split(',').mapNotNull { value -> AppTopLevelDestination.entries.firstOrNull { it.storageValue == value.trim() } }
        )
    }

    /**
     * One "rawChannelId<TAB>lastSuccessfulAt" line per channel.
     */
    fun decodeLiveVariantObservations(encoded: String?): Map<Long, LiveChannelObservedQuality> =
        decodeTabLines(encoded).mapNotNull { fields ->
            val rawChannelId = fields.getOrNull(0)?.toLongOrNull()
            // A missing or non-numeric field skips the whole line, and fields after the second are
            // ignored.
            val lastSuccessfulAt = fields.getOrNull(1)?.toLongOrNull()
            // toMap keeps the last pair, so when an id appears on two lines the later line wins.
            if (rawChannelId == null || lastSuccessfulAt == null) null else rawChannelId to LiveChannelObservedQuality(lastSuccessfulAt)
        }.toMap()

    /**
     * One "rawItemId<TAB>lastSuccessfulAt<TAB>lastFailedAt" line per item.
     */
    fun decodeVodVariantObservations(encoded: String?): Map<Long, VodVariantObservation> =
        decodeTabLines(encoded).mapNotNull { fields ->
            val rawItemId = fields.getOrNull(0)?.toLongOrNull()
            // All three fields must be numbers. A line such as "7\t100" with no failure time is
            // skipped, not read with a default.
            val lastSuccessfulAt = fields.getOrNull(1)?.toLongOrNull()
            val lastFailedAt = fields.getOrNull(2)?.toLongOrNull()
            // Any missing field skips the line, so a record must always be written with both
            // timestamps, as recordVodVariantObservation does.
            if (rawItemId == null || lastSuccessfulAt == null || lastFailedAt == null) {
                null
            } else {
                // As with live observations, a repeated id keeps its last line.
                rawItemId to VodVariantObservation(lastSuccessfulAt, lastFailedAt)
            }
        }.toMap()

    /**
     * One "providerId|logicalGroupKey<TAB>selectedId" line per logical group.
     */
    fun decodeLiveVariantSelections(encoded: String?): Map<String, Long> = decodeSelections(encoded)

    /**
     * Shares decodeSelections and so the same line format as the live selections. The key is the
     * "providerId|group" text, with no further split.
     */
    fun decodeVodVariantSelections(encoded: String?): Map<String, Long> = decodeSelections(encoded)

    /**
     * Trimmed, without blanks and repeats, in their first order.
     */
    fun normalizeLiveTvCategoryFilters(filters: List<String>): List<String> =
        filters.map(String::trim).filter(String::isNotBlank).distinct()

    /**
     * Both enum names are lowercased, so a profile named P and a button named B give
     * remote_shortcut_p_b. Renaming either entry leaves its stored shortcut unreachable.
     */
    fun remoteShortcutKey(profile: RemoteShortcutProfile, button: RemoteColorButton): String =
        "remote_shortcut_${profile.name.lowercase()}_${button.name.lowercase()}"

    // App

    val appTheme: Flow<AppTheme>
        get() = ThemeFlow(data)

    /**
     * Like the other wrapper flows here, a new cold flow object is built on every read of the
     * property. Reading it twice gives two independent collections of data.
     */
    override val appTimeFormat: Flow<AppTimeFormat>
        get() = TimeFormatFlow(data)

    /**
     * The text "system" is returned when no language was ever chosen.
     */
    override val appLanguage: Flow<String>
        get() = data.map { it[PreferencesKeys.APP_LANGUAGE] ?: "system" }

    override val appTopLevelDestinations: Flow<List<AppTopLevelDestination>>
        get() = TopLevelDestinationsFlow(data, this)

    /**
     * fromStorage receives the raw stored text, or null when the key was never written.
     */
    override val appLandingDestination: Flow<AppLandingDestination>
        get() = data.map { AppLandingDestination.fromStorage(it[PreferencesKeys.APP_LANDING_DESTINATION]) }

    /**
     * Null while none is chosen or the stored type is unknown; read as setActiveLiveSource writes it.
     */
    override val activeLiveSource: Flow<ActiveLiveSource?>
        get() = data.map { preferences ->
            val id = preferences[PreferencesKeys.ACTIVE_LIVE_SOURCE_ID]
            // The id and the type key must agree. An id with any type string other than "provider"
            // or "combined_m3u" yields null, so setActiveLiveSource has to write exactly these
            // strings.
            when {
                // No id means no source, whatever the type key still holds.
                id == null -> null
                preferences[PreferencesKeys.ACTIVE_LIVE_SOURCE_TYPE] == "provider" -> ActiveLiveSource.ProviderSource(id)
                preferences[PreferencesKeys.ACTIVE_LIVE_SOURCE_TYPE] == "combined_m3u" -> ActiveLiveSource.CombinedM3uSource(id)
                else -> null
            }
        }

    override val appHomeDashboardShelves: Flow<List<AppHomeDashboardShelf>>
        get() = HomeDashboardShelvesFlow(data, this)

    /** Stored as decodeAppHomeDashboardShelves reads it: the shelves' names, comma-separated, in order. */
    override suspend fun setAppHomeDashboardShelves(shelves: List<AppHomeDashboardShelf>) {
        // Normalized before joining, so the stored list is already in the form the decoder
        // normalizes to.
        dataStore.edit {
            // Names are written as enum names, which decodeAppHomeDashboardShelves matches exactly
            // after trimming.
            it[PreferencesKeys.APP_HOME_DASHBOARD_SHELVES] = AppHomeDashboardShelf.normalizeForStorage(shelves).joinToString(",") { shelf -> shelf.name }
        }
    }

    val lastActiveProviderId: Flow<Long?>
        get() = LastActiveProviderIdFlow(data)

    /**
     * LAST_SPLIT_CATALOG_TYPE lives in the companion rather than PreferencesKeys, so the key is
     * handed to the flow here and to setLastSplitCatalogType explicitly.
     */
    val lastSplitCatalogType: Flow<ContentType>
        get() = LastSplitCatalogTypeFlow(data, LAST_SPLIT_CATALOG_TYPE)

    /**
     * Level 0 when unset.
     */
    override val parentalControlLevel: Flow<Int>
        get() = data.map { it[PreferencesKeys.PARENTAL_CONTROL_LEVEL] ?: 0 }

    /**
     * Rebuilds the whole shortcut table from each snapshot.
     */
    override val remoteShortcutPreferences: Flow<RemoteShortcutPreferences>
        get() = data.map { preferences ->
            val storedAction = RemoteShortcutPreferenceReader(preferences, this)
            // For every profile, each color button's stored text is matched against the
            // RemoteShortcutAction names. Unset keys and unknown names are left out. A profile
            // with no mapped button is dropped from the map entirely rather than kept as an empty
            // entry.
            RemoteShortcutPreferences(
                RemoteShortcutProfile.entries.associateWith { profile ->
                    RemoteColorButton.entries.mapNotNull { button ->
                        storedAction(profile, button)
                            ?.let { stored -> RemoteShortcutAction.entries.firstOrNull { it.name == stored } }
                            ?.let { action -> button to action }
                    }.toMap()
                }.filterValues { it.isNotEmpty() }
            )
        }

    // Live TV and guide

    val liveTvChannelMode: Flow<String?>
        get() = ChannelModeFlow(data)

    val liveTvQuickFilterVisibility: Flow<String?>
        get() = LiveTvQuickFilterVisibilityFlow(data)

    /**
     * The collector splits the stored text on newlines and normalizes it, so blanks or repeats in
     * the store are cleaned on read as well as on write.
     */
    override val liveTvCategoryFilters: Flow<List<String>>
        get() = LiveTvCategoryFiltersFlow(data, this)

    val showRecentChannelsCategory: Flow<Boolean>
        get() = ShowRecentChannelsCategoryFlow(data)

    val hideDecorativeLiveRows: Flow<Boolean>
        get() = HideDecorativeLiveRowsFlow(data)

    override val liveChannelNumberingMode: Flow<ChannelNumberingMode>
        get() = LiveChannelNumberingModeFlow(data)

    val liveChannelGroupingMode: Flow<LiveChannelGroupingMode>
        get() = LiveChannelGroupingModeFlow(data)

    val groupedChannelLabelMode: Flow<GroupedChannelLabelMode>
        get() = GroupedChannelLabelModeFlow(data)

    val liveVariantPreferenceMode: Flow<LiveVariantPreferenceMode>
        get() = LiveVariantPreferenceModeFlow(data)

    val liveVariantSelections: Flow<Map<String, Long>>
        get() = LiveVariantSelectionsFlow(data, this)

    override val liveVariantObservations: Flow<Map<Long, LiveChannelObservedQuality>>
        get() = LiveVariantObservationsFlow(data, this)

    val promotedLiveGroupIds: Flow<Set<Long>>
        get() = PromotedLiveGroupIdsFlow(data)

    override val epgTimeShiftByProvider: Flow<Map<Long, Int>>
        get() = EpgTimeShiftFlow(data, this)

    val guideAnchorTime: Flow<Long?>
        get() = GuideAnchorTimeFlow(data)

    val guideChannelMode: Flow<String?>
        get() = GuideChannelModeFlow(data)

    val guideDefaultCategoryId: Flow<Long?>
        get() = GuideDefaultCategoryIdFlow(data)

    val guideDensity: Flow<String?>
        get() = GuideDensityFlow(data)

    val guideFavoritesOnly: Flow<Boolean>
        get() = GuideFavoritesOnlyFlow(data)

    val guideScheduledOnly: Flow<Boolean>
        get() = GuideScheduledOnlyFlow(data)

    /**
     * While on, nothing about playback is recorded or shared.
     */
    override val incognitoMode: Flow<Boolean>
        get() = data.map { it[PreferencesKeys.INCOGNITO_MODE] ?: false }

    override suspend fun setIncognitoMode(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.INCOGNITO_MODE] = enabled }
    }

    /**
     * The key joins the provider id and the lowercased content type name. Provider 5 with a type
     * named X gives hidden_category_ids_5_x, and setHiddenCategoryIds builds the same text.
     */
    override fun getHiddenCategoryIds(providerId: Long, type: ContentType): Flow<Set<Long>> =
        HiddenCategoryIdsMapFlow(data, stringPreferencesKey("hidden_category_ids_${providerId}_${type.name.lowercase()}"))

    /**
     * Read with the same flow class as the hidden ids, since both keys hold a comma-joined id set
     * written with joinToString(",").
     */
    override fun getPinnedCategoryIds(providerId: Long, type: ContentType): Flow<Set<Long>> =
        HiddenCategoryIdsMapFlow(data, stringPreferencesKey("pinned_category_ids_${providerId}_${type.name.lowercase()}"))

    override suspend fun setPinnedCategoryIds(providerId: Long, type: ContentType, ids: Set<Long>) {
        // The set is joined in iteration order. An empty set still writes the key rather than
        // removing it.
        dataStore.edit { it[stringPreferencesKey("pinned_category_ids_${providerId}_${type.name.lowercase()}")] = ids.joinToString(",") }
    }

    /**
     * The key has the same per-provider, per-type shape as the hidden and pinned category ids.
     */
    fun getCategorySortMode(providerId: Long, type: ContentType): Flow<CategorySortMode> =
        CategorySortModeMapFlow(data, stringPreferencesKey("category_sort_mode_${providerId}_${type.name.lowercase()}"))

    fun getHiddenChannelIds(providerId: Long): Flow<Set<Long>> =
        HiddenChannelIdsFlow(data, stringPreferencesKey("hidden_channel_ids_$providerId"))

    /**
     * The same comma-joined format that getHiddenChannelIds reads from the per-provider key.
     */
    suspend fun setHiddenChannelIds(providerId: Long, ids: Set<Long>) {
        dataStore.edit { it[stringPreferencesKey("hidden_channel_ids_$providerId")] = ids.joinToString(",") }
    }

    /**
     * The key comes from lastLiveCategoryIdKey, the same helper setLastLiveCategoryId uses.
     */
    override fun getLastLiveCategoryId(providerId: Long): Flow<Long?> =
        LastLiveCategoryIdFlow(data, lastLiveCategoryIdKey(providerId))

    /**
     * Null while the provider has no shift of its own.
     */
    fun getEpgTimeShiftForProvider(providerId: Long): Flow<Int?> = EpgTimeShiftMapFlow(data, providerId)

    /**
     * 0 while the provider has no shift of its own.
     */
    fun getEpgTimeShiftMinutes(providerId: Long): Flow<Int> = flow {
        // Collects the whole per-provider map inside a new flow. EpgTimeShiftMinutesCollector
        // picks this provider's entry, so a change to any provider's shift reaches the collector.
        epgTimeShiftByProvider.collect(EpgTimeShiftMinutesCollector(this, providerId))
    }

    /**
     * Emits the channel's aspect ratio, or the one an older version stored under its legacy key.
     */
    override fun getAspectRatioForChannel(channelId: Long): Flow<String?> =
        data.map { it[channelAspectRatioKey(channelId)] }
            .transformLatest { value -> AspectRatioFlatMapLatest(channelId, this@PreferencesRepository)(this, value) }

    /**
     * Null until setAudioVideoOffsetForChannel writes an offset; clearAudioVideoOffsetForChannel
     * removes the key and brings it back to null.
     */
    override fun observeAudioVideoOffsetForChannel(channelId: Long): Flow<Int?> =
        data.map { it[channelAudioVideoOffsetKey(channelId)] }

    // Multi-view

    override val multiViewCenterTwoSlotLayout: Flow<Boolean>
        get() = MultiviewCenterTwoSlotLayoutFlow(data)

    val multiViewPerformanceMode: Flow<String?>
        get() = MultiviewPerformanceModeFlow(data)

    override val multiViewRespectProviderConnectionLimit: Flow<Boolean>
        get() = RespectProviderConnectionLimitFlow(data)

    /**
     * One key per preset index, holding a comma-joined list of channel ids.
     */
    fun getMultiViewPreset(presetIndex: Int): Flow<List<Long>> =
        MultiViewPresetFlow(data, stringPreferencesKey("multiview_preset_$presetIndex"))

    suspend fun setMultiViewPreset(presetIndex: Int, channelIds: List<Long>) {
        // joinToString keeps the list order of the slots. An empty list still writes the key.
        dataStore.edit { it[stringPreferencesKey("multiview_preset_$presetIndex")] = channelIds.joinToString(",") }
    }

    // Player

    override val playerVodHttpProtocolMode: Flow<VodHttpProtocolMode>
        get() = data.map { preferences ->
            preferences[PreferencesKeys.PLAYER_VOD_HTTP_PROTOCOL_MODE]
                ?.let { stored -> VodHttpProtocolMode.entries.firstOrNull { it.name == stored } }
                ?: VodHttpProtocolMode.AUTO
        }

    override val playerFastRetryOnTransientFailures: Flow<Boolean>
        get() = PlayerFastRetryOnTransientFailuresFlow(data)

    override val playerPlaybackBufferMode: Flow<PlaybackBufferMode>
        get() = PlaybackBufferModeFlow(data)

    /**
     * 10 seconds when unset. Stored values are clamped on read only: a stored 1 emits 2 and a
     * stored 120 emits 60, while the store keeps 1 or 120.
     */
    override val playerDiagnosticsTimeoutSeconds: Flow<Int>
        get() = data.map { (it[PreferencesKeys.PLAYER_DIAGNOSTICS_TIMEOUT_SECONDS] ?: 10).coerceIn(2, 60) }

    /**
     * 5 seconds when unset, with the same 2..60 clamp as the diagnostics timeout.
     */
    override val playerControlsTimeoutSeconds: Flow<Int>
        get() = data.map { (it[PreferencesKeys.PLAYER_CONTROLS_TIMEOUT_SECONDS] ?: 5).coerceIn(2, 60) }

    /**
     * 5 seconds when unset, clamped to 2..60 like the other overlay timeouts.
     */
    override val playerLiveOverlayTimeoutSeconds: Flow<Int>
        get() = data.map { (it[PreferencesKeys.PLAYER_LIVE_OVERLAY_TIMEOUT_SECONDS] ?: 5).coerceIn(2, 60) }

    override val playerNoticeTimeoutSeconds: Flow<Int>
        get() = PlayerNoticeTimeoutSecondsFlow(data)

    /**
     * A stored 0 or negative height reads as no cap (null). This matches
     * setPlayerWifiMaxVideoHeight, which removes the key for those values.
     */
    override val playerWifiMaxVideoHeight: Flow<Int?>
        get() = data.map { it[PreferencesKeys.PLAYER_WIFI_MAX_VIDEO_HEIGHT]?.takeIf { height -> height > 0 } }

    /**
     * Same rule as Wi-Fi: a stored height of 0 or below reads as null.
     */
    override val playerEthernetMaxVideoHeight: Flow<Int?>
        get() = data.map { it[PreferencesKeys.PLAYER_ETHERNET_MAX_VIDEO_HEIGHT]?.takeIf { height -> height > 0 } }

    override val playerSurfaceMode: Flow<PlayerSurfaceMode>
        get() = PlayerSurfaceModeFlow(data)

    override val playerTimeshiftEnabled: Flow<Boolean>
        get() = data.map { it[PreferencesKeys.PLAYER_TIMESHIFT_ENABLED] ?: false }

    /**
     * parseTimeshiftBackendPreference receives null when the backend was never chosen.
     */
    override val playerTimeshiftBackend: Flow<TimeshiftBackendPreference>
        get() = data.map { parseTimeshiftBackendPreference(it[PreferencesKeys.PLAYER_TIMESHIFT_BACKEND]) }

    /**
     * 30 minutes when unset, with no clamp on a stored value.
     */
    override val playerTimeshiftDepthMinutes: Flow<Int>
        get() = data.map { it[PreferencesKeys.PLAYER_TIMESHIFT_DEPTH_MINUTES] ?: 30 }

    override val playerLiveTranslationEnabled: Flow<Boolean>
        get() = data.map { it[PreferencesKeys.PLAYER_LIVE_TRANSLATION_ENABLED] ?: false }

    override val playerLiveTranslationEndpoint: Flow<String>
        get() = data.map { it[PreferencesKeys.PLAYER_LIVE_TRANSLATION_ENDPOINT].orEmpty() }

    override val playerLiveClockEnabled: Flow<Boolean>
        get() = PlayerLiveClockEnabledFlow(data)

    override val playerLiveClockPosition: Flow<LiveClockPosition>
        get() = PlayerLiveClockPositionFlow(data)

    override val playerLiveClockSize: Flow<LiveClockSize>
        get() = PlayerLiveClockSizeFlow(data)

    override val playerLiveClockFont: Flow<LiveClockFont>
        get() = PlayerLiveClockFontFlow(data)

    /**
     * Unset reads as true, so the media session is on until turned off.
     */
    override val playerMediaSessionEnabled: Flow<Boolean>
        get() = data.map { it[PreferencesKeys.PLAYER_MEDIA_SESSION_ENABLED] ?: true }

    override val playerBackButtonVisibility: Flow<PlayerBackButtonVisibility>
        get() = PlayerBackButtonVisibilityFlow(data)

    override val playerConfirmClosePlayback: Flow<Boolean>
        get() = PlayerConfirmCloseFlow(data)

    /**
     * Unset reads as true.
     */
    override val playerCompatibilityMemoryEnabled: Flow<Boolean>
        get() = data.map { it[PreferencesKeys.PLAYER_COMPATIBILITY_MEMORY_ENABLED] ?: true }

    override val playerExternalPlaybackMode: Flow<ExternalPlaybackMode>
        get() = data.map { ExternalPlaybackMode.fromStorage(it[PreferencesKeys.PLAYER_EXTERNAL_PLAYBACK_MODE]) }

    /**
     * An unset timer counts as 0 before sanitizePlaybackTimerMinutes sees it.
     */
    override val defaultStopPlaybackTimerMinutes: Flow<Int>
        get() = data.map { sanitizePlaybackTimerMinutes(it[PreferencesKeys.DEFAULT_STOP_PLAYBACK_TIMER_MINUTES] ?: 0) }

    /**
     * Same default of 0 and the same sanitizing as the stop-playback timer.
     */
    override val defaultIdleStandbyTimerMinutes: Flow<Int>
        get() = data.map { sanitizePlaybackTimerMinutes(it[PreferencesKeys.DEFAULT_IDLE_STANDBY_TIMER_MINUTES] ?: 0) }

    /**
     * Unset reads as true.
     */
    override val preventStandbyDuringPlayback: Flow<Boolean>
        get() = data.map { it[PreferencesKeys.PREVENT_STANDBY_DURING_PLAYBACK] ?: true }

    override val playerVideoDecoderMode: Flow<DecoderMode>
        get() = VideoDecoderModeFlow(data)

    override val playerAudioDecoderMode: Flow<DecoderMode>
        get() = AudioDecoderModeFlow(data)

    /**
     * Stored as the enum name. A missing key or a name no entry has falls back to AUTO, so
     * removing an entry resets users who chose it.
     */
    override val playerAudioOutputPreference: Flow<AudioOutputPreference>
        get() = data.map { preferences ->
            preferences[PreferencesKeys.PLAYER_AUDIO_OUTPUT_PREFERENCE]
                ?.let { stored -> AudioOutputPreference.entries.firstOrNull { it.name == stored } }
                ?: AudioOutputPreference.AUTO
        }

    override val preferredAudioLanguage: Flow<String>
        get() = PreferredAudioLanguageFlow(data)

    override val globalVodTrackPreferences: Flow<VodTrackPreferences>
        get() = VodTrackPreferencesFlow(data)

    /**
     * On by default.
     */
    override val autoPlayNextEpisode: Flow<Boolean>
        get() = data.map { it[PreferencesKeys.AUTO_PLAY_NEXT_EPISODE] ?: true }

    override val zapAutoRevert: Flow<Boolean>
        get() = data.map { it[PreferencesKeys.ZAP_AUTO_REVERT] ?: false }

    override val playerMuted: Flow<Boolean>
        get() = data.map { it[PreferencesKeys.PLAYER_MUTED] ?: false }

    /**
     * 1f when unset. The stored float is used as written, with no range check.
     */
    override val playerPlaybackSpeed: Flow<Float>
        get() = data.map { it[PreferencesKeys.PLAYER_PLAYBACK_SPEED] ?: 1f }

    override val playerSubtitleTextScale: Flow<Float>
        get() = SubtitleTextScaleFlow(data)

    override val playerSubtitleTextColor: Flow<Int>
        get() = SubtitleTextColorFlow(data)

    override val playerSubtitleBackgroundColor: Flow<Int>
        get() = SubtitleBackgroundColorFlow(data)

    /**
     * 0 ms when unset.
     */
    override val playerAudioVideoOffsetMs: Flow<Int>
        get() = data.map { it[PreferencesKeys.PLAYER_AUDIO_VIDEO_OFFSET_MS] ?: 0 }

    override val playerAudioVideoSyncEnabled: Flow<Boolean>
        get() = data.map { it[PreferencesKeys.PLAYER_AUDIO_VIDEO_SYNC_ENABLED] ?: true }

    /**
     * Every scope shares one newline list of scope storage keys. A scope without a line gives
     * null, and every listed scope decodes to an empty VodTrackPreferences.
     */
    override fun getVodTrackPreferences(scope: VodTrackPreferenceScope): Flow<VodTrackPreferences?> =
        data.map { decodeVodTrackPreferenceEntries(it[PreferencesKeys.PLAYER_VOD_TRACK_PREFERENCES])[scope.storageKey()] }

    // Movies and series

    val vodViewMode: Flow<String?>
        get() = VodViewModeFlow(data)

    val vodInfiniteScroll: Flow<Boolean>
        get() = VodInfiniteScrollFlow(data)

    val vodPortalSearch: Flow<Boolean>
        get() = VodPortalSearchFlow(data)

    val vodTypeBadgeAsIcon: Flow<Boolean>
        get() = VodTypeBadgeAsIconFlow(data)

    val vodCategoryLoadMode: Flow<VodCategoryLoadMode>
        get() = VodCategoryLoadModeFlow(data)

    val vodDuplicateHandlingMode: Flow<VodDuplicateHandlingMode>
        get() = VodDuplicateHandlingModeFlow(data)

    val vodVariantPreferenceMode: Flow<VodVariantPreferenceMode>
        get() = VodVariantPreferenceModeFlow(data)

    val vodVariantSelections: Flow<Map<String, Long>>
        get() = VodVariantSelectionsFlow(data, this)

    override val vodVariantObservations: Flow<Map<Long, VodVariantObservation>>
        get() = VodVariantObservationsFlow(data, this)

    /**
     * On by default, while the Base64 compatibility flag below defaults to off.
     */
    override val useXtreamTextClassification: Flow<Boolean>
        get() = data.map { it[PreferencesKeys.USE_XTREAM_TEXT_CLASSIFICATION] ?: true }

    override val xtreamBase64TextCompatibility: Flow<Boolean>
        get() = data.map { it[PreferencesKeys.XTREAM_BASE64_TEXT_COMPATIBILITY] ?: false }

    // Trakt

    val traktScrobblingEnabled: Flow<Boolean>
        get() = TraktScrobblingEnabledFlow(data)

    val traktHistorySyncEnabled: Flow<Boolean>
        get() = TraktHistorySyncEnabledFlow(data)

    val showTraktTrendingMovies: Flow<Boolean>
        get() = TraktTrendingMoviesFlow(data)

    val showTraktTrendingSeries: Flow<Boolean>
        get() = TraktTrendingSeriesFlow(data)

    val showTraktPopularMovies: Flow<Boolean>
        get() = TraktPopularMoviesFlow(data)

    val showTraktPopularSeries: Flow<Boolean>
        get() = ShowTraktPopularSeriesFlow(data)

    // Writes

    suspend fun setAppTheme(theme: AppTheme) {
        // Inside edit, setAppTheme(it, theme) resolves to the two-argument overload that takes the
        // mutable preferences, not to this suspend function. The other two-argument edits below
        // work the same way.
        dataStore.edit { setAppTheme(it, theme) }
    }

    suspend fun setAppTimeFormat(format: AppTimeFormat) {
        dataStore.edit { setAppTimeFormat(it, format) }
    }

    suspend fun setAppLanguage(language: String) {
        dataStore.edit { setAppLanguage(it, language) }
    }

    override suspend fun setAppTopLevelDestinations(destinations: List<AppTopLevelDestination>) {
        dataStore.edit {
            // Written as storage values, which is what decodeAppTopLevelDestinations matches on,
            // not as enum names.
            it[PreferencesKeys.APP_TOP_LEVEL_DESTINATIONS] =
                AppTopLevelDestination.normalizeForStorage(destinations).joinToString(",") { destination -> destination.storageValue }
        }
    }

    override suspend fun setAppLandingDestination(destination: AppLandingDestination) {
        dataStore.edit { setAppLandingDestination(it, destination) }
    }

    suspend fun setAppUpdateDownloadId(downloadId: Long?) {
        dataStore.edit { setAppUpdateDownloadId(it, downloadId) }
    }

    suspend fun setAppUpdateDownloadVersionName(versionName: String?) {
        dataStore.edit { setAppUpdateDownloadVersionName(it, versionName) }
    }

    suspend fun setLastAppUpdateCheckTimestamp(timestampMs: Long?) {
        dataStore.edit { it.setLastAppUpdateCheckTimestamp(timestampMs) }
    }

    suspend fun setLastAppUpdateAttemptTimestamp(timestampMs: Long?) {
        dataStore.edit { it.setLastAppUpdateAttemptTimestamp(timestampMs) }
    }

    suspend fun setLastAppUpdateFailureTimestamp(timestampMs: Long?) {
        dataStore.edit { it.setLastAppUpdateFailureTimestamp(timestampMs) }
    }

    suspend fun setLastAppUpdateOutcome(outcome: String?) {
        dataStore.edit { it.setLastAppUpdateOutcome(outcome) }
    }

    val appUpdateDownloadVersionName: Flow<String?>
        get() = data.map { it[PreferencesKeys.APP_UPDATE_DOWNLOAD_VERSION_NAME] }

    /** Whether the app looks for a newer release by itself (on by default). */
    override val autoCheckAppUpdates: Flow<Boolean>
        get() = data.map { it[PreferencesKeys.APP_UPDATE_AUTO_CHECK] ?: true }

    /** Whether a newer release found by the automatic check is downloaded at once. */
    override val autoDownloadAppUpdates: Flow<Boolean>
        get() = data.map { it[PreferencesKeys.APP_UPDATE_AUTO_DOWNLOAD] ?: false }

    val lastAppUpdateCheckTimestamp: Flow<Long?>
        get() = data.map { it[PreferencesKeys.LAST_APP_UPDATE_CHECK_TIMESTAMP] }

    override suspend fun setAutoCheckAppUpdates(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.APP_UPDATE_AUTO_CHECK] = enabled }
    }

    override suspend fun setAutoDownloadAppUpdates(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.APP_UPDATE_AUTO_DOWNLOAD] = enabled }
    }

    /** The last speed test's Mbps and recommended height, when one is stored. */
    val lastSpeedTestMegabits: Flow<Double?>
        get() = data.map { it[PreferencesKeys.LAST_SPEED_TEST_MEGABITS]?.toDoubleOrNull() }

    val lastSpeedTestRecommendedHeight: Flow<Int?>
        get() = data.map { it[PreferencesKeys.LAST_SPEED_TEST_RECOMMENDED_HEIGHT] }

    override suspend fun setPlayerWifiMaxVideoHeight(maxHeight: Int?) {
        // Removing the key instead of storing a non-positive height keeps the read side's
        // null-means-no-cap rule in one place.
        dataStore.edit { preferences ->
            if (maxHeight == null || maxHeight <= 0) {
                preferences.remove(PreferencesKeys.PLAYER_WIFI_MAX_VIDEO_HEIGHT)
            } else {
                preferences[PreferencesKeys.PLAYER_WIFI_MAX_VIDEO_HEIGHT] = maxHeight
            }
        }
    }

    /** Stores the provider's guide shift in minutes; 0 removes its entry. */
    override suspend fun setEpgTimeShiftMinutes(providerId: Long, minutes: Int) {
        // The read, the change and the write happen in one edit, so a concurrent change to another
        // provider's shift is not lost.
        dataStore.edit { preferences ->
            val shifts = decodeEpgTimeShiftMap(preferences[PreferencesKeys.EPG_TIME_SHIFT_BY_PROVIDER]).toMutableMap()
            // Example: stored lines "1\t30" and "2\t-60" with provider 2 set to 0 leave only
            // "1\t30". Setting provider 3 to 15 appends "3\t15".
            if (minutes == 0) shifts.remove(providerId) else shifts[providerId] = minutes
            // The map keeps decoded line order with new providers appended, so entries are written
            // back in that order. Lines that failed to parse are dropped from the store by this
            // rewrite.
            preferences[PreferencesKeys.EPG_TIME_SHIFT_BY_PROVIDER] = shifts.entries.joinToString("\n") { "${it.key}\t${it.value}" }
        }
    }

    override suspend fun setMultiViewCenterTwoSlotLayout(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.MULTIVIEW_CENTER_TWO_SLOT_LAYOUT] = enabled }
    }

    override suspend fun setMultiViewRespectProviderConnectionLimit(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.MULTIVIEW_RESPECT_PROVIDER_CONNECTION_LIMIT] = enabled }
    }

    override suspend fun setUseXtreamTextClassification(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.USE_XTREAM_TEXT_CLASSIFICATION] = enabled }
    }

    suspend fun setLastMaintenanceSnapshot(snapshot: DatabaseMaintenanceSnapshot?) {
        dataStore.edit { it.setLastMaintenanceSnapshot(snapshot) }
    }

    override suspend fun setLastSpeedTestResult(
        megabitsPerSecond: Double?,
        measuredAtMs: Long?,
        transport: String?,
        recommendedMaxHeight: Int?,
        estimated: Boolean
    ) {
        dataStore.edit { it.setLastSpeedTestResult(megabitsPerSecond, measuredAtMs, transport, recommendedMaxHeight, estimated) }
    }

    /**
     * The stored PIN is the Base64 SHA-256 of its salt followed by the PIN; a PIN an older version
     * kept in plain text is compared as it is. With no PIN stored, nothing matches.
     */
    override suspend fun verifyParentalPin(pin: String): Boolean {
        // first() reads a single snapshot, so the check uses the PIN stored at that moment.
        val preferences = data.first()
        val hash = preferences[PreferencesKeys.PARENTAL_PIN_HASH]
        val salt = preferences[PreferencesKeys.PARENTAL_PIN_SALT]
        // Hash and salt must both be present. With only one of them, the check falls through to
        // the legacy value.
        if (hash != null && salt != null) {
            // The digest runs over the salt bytes followed by the PIN's UTF-8 bytes, the same
            // order setParentalPin uses. Changing the order or the charset would make every stored
            // PIN fail to match.
            val digest = java.security.MessageDigest.getInstance("SHA-256")
                .digest(android.util.Base64.decode(salt, android.util.Base64.NO_WRAP) + pin.toByteArray())
            // The digest is Base64-encoded with NO_WRAP, the same flag used when storing, so the
            // two strings compare without line breaks.
            return android.util.Base64.encodeToString(digest, android.util.Base64.NO_WRAP) == hash
        }
        // Without a hashed PIN, only an exact match with the legacy value counts. If no legacy
        // value is stored, the result is false.
        return preferences[PreferencesKeys.LEGACY_PARENTAL_PIN]?.let { it == pin } ?: false
    }

    /** True once a parental PIN is stored. */
    override val hasParentalPin: Flow<Boolean>
        get() = data.map { it[PreferencesKeys.PARENTAL_PIN_HASH] != null || it[PreferencesKeys.LEGACY_PARENTAL_PIN] != null }

    /** Stores the PIN as verifyParentalPin reads it: a new random salt and the hash of salt and PIN. */
    override suspend fun setParentalPin(pin: String) {
        // A fresh 16-byte random salt on every call, so setting the same PIN twice stores
        // different hashes.
        val salt = ByteArray(16).also { java.security.SecureRandom().nextBytes(it) }
        val digest = java.security.MessageDigest.getInstance("SHA-256").digest(salt + pin.toByteArray())
        // The new hash and salt are stored through the same restoreParentalPinBackup path that a
        // restored backup takes.
        restoreParentalPinBackup(
            ParentalPinBackupData(
                hash = android.util.Base64.encodeToString(digest, android.util.Base64.NO_WRAP),
                saltBase64 = android.util.Base64.encodeToString(salt, android.util.Base64.NO_WRAP)
            )
        )
    }

    override suspend fun setHiddenCategoryIds(providerId: Long, type: ContentType, ids: Set<Long>) {
        // The same key text as getHiddenCategoryIds, with ids comma-joined in set order.
        dataStore.edit { it[stringPreferencesKey("hidden_category_ids_${providerId}_${type.name.lowercase()}")] = ids.joinToString(",") }
    }

    suspend fun restoreParentalPinBackup(backup: ParentalPinBackupData?) {
        dataStore.edit { it.restoreParentalPinBackup(backup) }
    }

    override suspend fun setActiveLiveSource(source: ActiveLiveSource?) {
        dataStore.edit { setActiveLiveSource(it, source) }
    }

    /**
     * Stored as a set of id strings. An entry that is not a number is skipped rather than failing
     * the flow.
     */
    override val m3uVodClassificationDisabledProviders: Flow<Set<Long>>
        get() = data.map { preferences ->
            preferences[PreferencesKeys.M3U_VOD_CLASSIFICATION_DISABLED].orEmpty().mapNotNull(String::toLongOrNull).toSet()
        }

    override suspend fun setM3uVodClassificationEnabled(providerId: Long, enabled: Boolean) {
        dataStore.edit { preferences ->
            val disabled = preferences[PreferencesKeys.M3U_VOD_CLASSIFICATION_DISABLED].orEmpty()
            // Enabling removes the provider's id string and disabling adds it. Because the value
            // is a set, disabling provider 4 twice still leaves one "4".
            preferences[PreferencesKeys.M3U_VOD_CLASSIFICATION_DISABLED] =
                if (enabled) disabled - providerId.toString() else disabled + providerId.toString()
        }
    }

    suspend fun setLastActiveProviderId(providerId: Long) {
        dataStore.edit { it[PreferencesKeys.LAST_ACTIVE_PROVIDER_ID] = providerId }
    }

    suspend fun setLastLiveCategoryId(providerId: Long, categoryId: Long) {
        // Uses the same lastLiveCategoryIdKey as getLastLiveCategoryId, so the value is remembered
        // per provider.
        dataStore.edit { it.setLastLiveCategoryId(lastLiveCategoryIdKey(providerId), categoryId) }
    }

    suspend fun setLastSplitCatalogType(type: ContentType) {
        dataStore.edit { it.setLastSplitCatalogType(LAST_SPLIT_CATALOG_TYPE, type) }
    }

    suspend fun setLiveTvChannelMode(mode: String) {
        dataStore.edit { it.setLiveTvChannelMode(mode) }
    }

    /**
     * The string is stored unchecked. liveTvQuickFilterVisibility emits it as is, and null when
     * never set.
     */
    suspend fun setLiveTvQuickFilterVisibility(mode: String) {
        dataStore.edit { it.setLiveTvQuickFilterVisibility(mode) }
    }

    override suspend fun setLiveTvCategoryFilters(filters: List<String>) {
        // Normalized before joining. For example [" a", "", "a", "b"] is stored as "a" and "b" on
        // two lines.
        dataStore.edit { it[PreferencesKeys.LIVE_TV_CATEGORY_FILTERS] = normalizeLiveTvCategoryFilters(filters).joinToString("\n") }
    }

    suspend fun setLiveTvAutoHideCategories(enabled: Boolean) {
        dataStore.edit { it.setLiveTvAutoHideCategories(enabled) }
    }

    suspend fun setLiveChannelNumberingMode(mode: ChannelNumberingMode) {
        dataStore.edit { it.setLiveChannelNumberingMode(mode) }
    }

    suspend fun setLiveChannelGroupingMode(mode: LiveChannelGroupingMode) {
        dataStore.edit { it.setLiveChannelGroupingMode(mode) }
    }

    suspend fun setLiveVariantPreferenceMode(mode: LiveVariantPreferenceMode) {
        dataStore.edit { it.setLiveVariantPreferenceMode(mode) }
    }

    suspend fun setMaxConcurrentStreams(count: Int) {
        dataStore.edit { it.setMaxConcurrentStreams(count) }
    }

    suspend fun clearGuideAnchorTime() {
        dataStore.edit { it.clearGuideAnchorTime() }
    }

    suspend fun clearGuideDefaultCategoryId() {
        dataStore.edit { it.clearGuideDefaultCategoryId() }
    }

    suspend fun clearDefaultViewMode() {
        dataStore.edit { it.clearDefaultViewMode() }
    }

    suspend fun clearLegacyRecentSearchQueries() {
        dataStore.edit { it.clearLegacyRecentSearchQueries() }
    }

    /**
     * Drops the remembered live categories, legacy aspect ratios, default category and recent
     * searches.
     */
    suspend fun clearAllRecentData() {
        dataStore.edit { it.clearAllRecentData() }
    }

    /**
     * The guide lookup keys of the provider that had no programmes within the last day. Expired
     * entries found on the way are dropped from the store.
     */
    suspend fun getEmptyGuideKeys(providerId: Long, now: Long = System.currentTimeMillis()): Set<String> {
        // The key is per provider, shared with addEmptyGuideKeys and removeEmptyGuideKeys.
        val key = emptyGuideKeysKey(providerId)
        // Assigned inside the edit lambda and returned only after edit completes. If the edit
        // throws, the exception propagates instead.
        var keys = emptySet<String>()
        // Runs as an edit rather than a plain read, so dropping expired entries and computing the
        // answer happen on one snapshot.
        dataStore.edit { preferences ->
            val stored = preferences[key]
            // Decoded against now; entries the decoder treats as expired are not in the result.
            val entries = decodeEmptyGuideKeys(stored, now)
            val normalized = encodeEmptyGuideKeys(entries)
            // Writes only when re-encoding changed the text, so a call with nothing to drop leaves
            // the preferences unchanged.
            if (normalized != stored.orEmpty()) {
                EmptyGuideKeysEdit(normalized, key).invoke(preferences)
            }
            // Only the lookup keys are returned; whatever else each entry holds stays in the
            // store.
            keys = entries.keys
        }
        return keys
    }

    suspend fun addEmptyGuideKeys(providerId: Long, lookupKeys: Set<String>, now: Long = System.currentTimeMillis()) {
        // Same per-provider key as getEmptyGuideKeys. The edit receives now along with the keys to
        // add.
        dataStore.edit { it.addEmptyGuideKeys(emptyGuideKeysKey(providerId), now, lookupKeys) }
    }

    suspend fun removeEmptyGuideKeys(providerId: Long, lookupKeys: Set<String>, now: Long = System.currentTimeMillis()) {
        dataStore.edit { removeEmptyGuideKeys(it, emptyGuideKeysKey(providerId), now, lookupKeys) }
    }

    /**
     * Returns the new generation, 1 on the first bump.
     */
    suspend fun bumpXtreamTextImportGeneration(): Long {
        // Carries the new generation out of the edit lambda, since edit itself returns the
        // preferences, not this value.
        val nextGeneration = Ref.LongRef()
        dataStore.edit { it.bumpXtreamTextImportGeneration(nextGeneration) }
        // Read after edit returns, when the bumped generation has been committed. The element
        // starts at 0 until the edit sets it.
        return nextGeneration.element
    }

    override suspend fun setXtreamBase64TextCompatibility(enabled: Boolean) {
        dataStore.edit(SetXtreamBase64TextCompatibilityEdit(enabled)::invoke)
    }

    override suspend fun setAspectRatioForChannel(channelId: Long, ratio: String) {
        // Stored under the per-channel key from channelAspectRatioKey, so each channel keeps its
        // own ratio.
        dataStore.edit { it[channelAspectRatioKey(channelId)] = ratio }
    }

    override suspend fun setAudioVideoOffsetForChannel(channelId: Long, offsetMs: Int) {
        // Stored per channel. The global offset under PLAYER_AUDIO_VIDEO_OFFSET_MS is a separate
        // key.
        dataStore.edit { it[channelAudioVideoOffsetKey(channelId)] = offsetMs }
    }

    override suspend fun clearAudioVideoOffsetForChannel(channelId: Long) {
        // Removes the key rather than writing 0, so observeAudioVideoOffsetForChannel emits null
        // afterwards.
        dataStore.edit { it.remove(channelAudioVideoOffsetKey(channelId)) }
    }

    override suspend fun setPlayerFastRetryOnTransientFailures(enabled: Boolean) {
        dataStore.edit { it.setPlayerFastRetryOnTransientFailures(enabled) }
    }

    suspend fun setPlayerDiagnosticsTimeoutSeconds(seconds: Int) {
        // However the value is stored, the read side clamps it to 2..60 with a default of 10.
        dataStore.edit { it.setPlayerDiagnosticsTimeoutSeconds(seconds) }
    }

    override suspend fun setPlayerControlsTimeoutSeconds(seconds: Int) {
        // The read side clamps to 2..60 with a default of 5.
        dataStore.edit { it.setPlayerControlsTimeoutSeconds(seconds) }
    }

    override suspend fun setPlayerLiveOverlayTimeoutSeconds(seconds: Int) {
        dataStore.edit { it.setPlayerLiveOverlayTimeoutSeconds(seconds) }
    }

    suspend fun setPlayerNoticeTimeoutSeconds(seconds: Int) {
        // PlayerNoticeTimeoutSecondsCollector clamps on read to 2..60 with a default of 6, so a
        // stored 90 is seen as 60.
        dataStore.edit { it.setPlayerNoticeTimeoutSeconds(seconds) }
    }

    override suspend fun setPlayerEthernetMaxVideoHeight(maxHeight: Int?) {
        dataStore.edit { it.setPlayerEthernetMaxVideoHeight(maxHeight) }
    }

    override suspend fun setPlayerLiveTranslationEnabled(enabled: Boolean) {
        dataStore.edit { it.setPlayerLiveTranslationEnabled(enabled) }
    }

    override suspend fun setPlayerLiveTranslationEndpoint(endpoint: String) {
        dataStore.edit { it.setPlayerLiveTranslationEndpoint(endpoint) }
    }

    override suspend fun setPlayerLiveClockEnabled(enabled: Boolean) {
        // The read side treats a missing key as false.
        dataStore.edit { it.setPlayerLiveClockEnabled(enabled) }
    }

    suspend fun setPlayerLiveClockPosition(position: LiveClockPosition) {
        // Read back through LiveClockPosition.fromStorage, which also receives null when the key
        // was never written.
        dataStore.edit { it.setPlayerLiveClockPosition(position) }
    }

    suspend fun setPlayerLiveClockSize(size: LiveClockSize) {
        dataStore.edit { it.setPlayerLiveClockSize(size) }
    }

    suspend fun setPlayerLiveClockFont(font: LiveClockFont) {
        dataStore.edit { it.setPlayerLiveClockFont(font) }
    }

    suspend fun setPlayerLiveStreamFormatMode(mode: LiveStreamFormatMode) {
        dataStore.edit { it.setPlayerLiveStreamFormatMode(mode) }
    }

    override suspend fun setPlayerMediaSessionEnabled(enabled: Boolean) {
        dataStore.edit { it.setPlayerMediaSessionEnabled(enabled) }
    }

    suspend fun setPlayerBackButtonVisibility(visibility: PlayerBackButtonVisibility) {
        dataStore.edit { it.setPlayerBackButtonVisibility(visibility) }
    }

    override suspend fun setPlayerConfirmClosePlayback(enabled: Boolean) {
        dataStore.edit { it.setPlayerConfirmClosePlayback(enabled) }
    }

    override suspend fun setPlayerCompatibilityMemoryEnabled(enabled: Boolean) {
        dataStore.edit { it.setPlayerCompatibilityMemoryEnabled(enabled) }
    }

    override suspend fun setPlayerExternalPlaybackMode(mode: ExternalPlaybackMode) {
        dataStore.edit { it.setPlayerExternalPlaybackMode(mode) }
    }

    override suspend fun setPlayerAudioVideoSyncEnabled(enabled: Boolean) {
        dataStore.edit { it.setPlayerAudioVideoSyncEnabled(enabled) }
    }

    override suspend fun setPlayerMuted(muted: Boolean) {
        dataStore.edit { it.setPlayerMuted(muted) }
    }

    override suspend fun setPlayerPlaybackSpeed(speed: Float) {
        // Written unchecked; playerPlaybackSpeed emits the stored float exactly.
        dataStore.edit { it[PreferencesKeys.PLAYER_PLAYBACK_SPEED] = speed }
    }

    override suspend fun setPlayerAudioVideoOffsetMs(offsetMs: Int) {
        // The global offset, distinct from the per-channel offsets written by
        // setAudioVideoOffsetForChannel.
        dataStore.edit { it[PreferencesKeys.PLAYER_AUDIO_VIDEO_OFFSET_MS] = offsetMs }
    }

    override suspend fun setAutoPlayNextEpisode(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.AUTO_PLAY_NEXT_EPISODE] = enabled }
    }

    override suspend fun setPreventStandbyDuringPlayback(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.PREVENT_STANDBY_DURING_PLAYBACK] = enabled }
    }

    override suspend fun setParentalControlLevel(level: Int) {
        dataStore.edit { it[PreferencesKeys.PARENTAL_CONTROL_LEVEL] = level }
    }

    override suspend fun setPlayerTimeshiftEnabled(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.PLAYER_TIMESHIFT_ENABLED] = enabled }
    }

    override suspend fun setPlayerSubtitleTextScale(scale: Float) {
        // PLAYER_SUBTITLE_TEXT_SCALE is a string key, so the scale is stored as its toString()
        // text.
        dataStore.edit { it[PreferencesKeys.PLAYER_SUBTITLE_TEXT_SCALE] = scale.toString() }
    }

    override suspend fun setPlayerSubtitleTextColor(color: Int) {
        // Stored as the raw Int color.
        dataStore.edit { it[PreferencesKeys.PLAYER_SUBTITLE_TEXT_COLOR] = color }
    }

    override suspend fun setZapAutoRevert(enabled: Boolean) {
        dataStore.edit(SetZapAutoRevertEdit(enabled)::invoke)
    }

    override suspend fun setGlobalVodTrackPreferences(preferences: VodTrackPreferences) {
        dataStore.edit { it[PreferencesKeys.PLAYER_VOD_TRACK_GLOBAL_PREFERENCES] = encodeVodTrackPreferences(preferences) }
    }

    override suspend fun setVodTrackPreferences(scope: VodTrackPreferenceScope, preferences: VodTrackPreferences) {
        dataStore.edit(SetVodTrackPreferencesEdit(scope, preferences)::invoke)
    }

    suspend fun setVodViewMode(mode: String) {
        dataStore.edit(SetVodViewModeEdit(mode)::invoke)
    }

    suspend fun setVodInfiniteScroll(enabled: Boolean) {
        dataStore.edit(SetVodInfiniteScrollEdit(enabled)::invoke)
    }

    suspend fun setVodPortalSearch(enabled: Boolean) {
        dataStore.edit(SetVodPortalSearchEdit(enabled)::invoke)
    }

    suspend fun setVodTypeBadgeAsIcon(enabled: Boolean) {
        dataStore.edit(SetVodTypeBadgeAsIconEdit(enabled)::invoke)
    }

    suspend fun setVodVariantPreferenceMode(mode: VodVariantPreferenceMode) {
        dataStore.edit(SetVodVariantPreferenceModeEdit(mode)::invoke)
    }

    suspend fun setPreferredVodVariant(providerId: Long, logicalGroupKey: String, selectedStreamId: Long) {
        dataStore.edit {
            // The key is "providerId|group", e.g. provider 3 and group "abc" give "3|abc". The +
            // operator replaces any earlier choice for the same key.
            val selections = decodeVodVariantSelections(it[PreferencesKeys.VOD_VARIANT_SELECTIONS]) +
                (variantSelectionKey(providerId, logicalGroupKey) to selectedStreamId)
            // The whole list is re-sorted with VodVariantSelectionKeyComparator and rewritten on
            // every call. Lines that failed to decode are dropped by the rewrite.
            it[PreferencesKeys.VOD_VARIANT_SELECTIONS] =
                encodeSelections(selections.entries.sortedWith(VodVariantSelectionKeyComparator()))
        }
    }

    override suspend fun setPreferredLiveVariant(providerId: Long, logicalGroupId: String, rawChannelId: Long) {
        dataStore.edit {
            // Same "providerId|group" keys as the VOD selections, but in a separate stored list.
            val selections = decodeLiveVariantSelections(it[PreferencesKeys.LIVE_VARIANT_SELECTIONS]) +
                (variantSelectionKey(providerId, logicalGroupId) to rawChannelId)
            // The whole list is re-sorted with LiveVariantSelectionKeyComparator and rewritten;
            // the format stays the one decodeSelections reads.
            it[PreferencesKeys.LIVE_VARIANT_SELECTIONS] =
                encodeSelections(selections.entries.sortedWith(LiveVariantSelectionKeyComparator()))
        }
    }

    /**
     * Keeps the MAX_VARIANT_OBSERVATIONS most recently observed items.
     */
    override suspend fun recordVodVariantObservation(rawItemId: Long, observation: VodVariantObservation) {
        dataStore.edit {
            // The new observation replaces any earlier one for the same item id.
            val observations = decodeVodVariantObservations(it[PreferencesKeys.VOD_VARIANT_OBSERVATIONS]) + (rawItemId to observation)
            // Ids become strings so the string-keyed comparator can order the entries. Only the
            // first MAX_VARIANT_OBSERVATIONS after sorting are written, so with 501 entries the
            // one sorting last is dropped.
            it[PreferencesKeys.VOD_VARIANT_OBSERVATIONS] = observations.mapKeys { (id, _) -> id.toString() }
                .entries
                .sortedWith(VodVariantObservationRecencyComparator())
                .take(MAX_VARIANT_OBSERVATIONS)
                .joinToString("\n") { (id, value) -> "$id\t${value.lastSuccessfulAt}\t${value.lastFailedAt}" }
        }
    }

    /**
     * Keeps the MAX_VARIANT_OBSERVATIONS most recently successful channels.
     */
    override suspend fun recordLiveVariantObservation(rawChannelId: Long, observedQuality: LiveChannelObservedQuality) {
        dataStore.edit {
            // The new quality replaces any earlier entry for the same channel id.
            val observations = decodeLiveVariantObservations(it[PreferencesKeys.LIVE_VARIANT_OBSERVATIONS]) + (rawChannelId to observedQuality)
            // Sorted by LiveVariantObservationRecencyComparator and cut to
            // MAX_VARIANT_OBSERVATIONS. Each line keeps only the id and lastSuccessfulAt, the two
            // fields decodeLiveVariantObservations requires.
            it[PreferencesKeys.LIVE_VARIANT_OBSERVATIONS] = observations.mapKeys { (id, _) -> id.toString() }
                .entries
                .sortedWith(LiveVariantObservationRecencyComparator())
                .take(MAX_VARIANT_OBSERVATIONS)
                .joinToString("\n") { (id, value) -> "$id\t${value.lastSuccessfulAt}" }
        }
    }

    suspend fun setTraktScrobblingEnabled(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.TRAKT_SCROBBLING_ENABLED] = enabled }
    }

    suspend fun setTraktHistorySyncEnabled(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.TRAKT_HISTORY_SYNC_ENABLED] = enabled }
    }

    /**
     * Blank lines are dropped and every field is trimmed, so " 5 \t 10 " reads as ["5", "10"].
     */
    private fun decodeTabLines(encoded: String?): List<List<String>> =
        encoded.orEmpty().lineSequence().filter(String::isNotBlank).map { line -> line.split('\t').map(String::trim) }.toList()

    /**
     * Unlike the tab-line decoder, this one keeps the key untrimmed and splits only once.
     */
    private fun decodeSelections(encoded: String?): Map<String, Long> =
        encoded.orEmpty().lineSequence().mapNotNull { line ->
            val separator = line.lastIndexOf('\t')
            // A line with no tab, or with a tab at position 0, has no key and is dropped.
            if (separator <= 0) return@mapNotNull null
            // The text after the last tab must be a number, or the line is dropped. Because of
            // lastIndexOf, a key that contains tabs still decodes whole.
            val selectedId = line.substring(separator + 1).trim().toLongOrNull() ?: return@mapNotNull null
            line.substring(0, separator) to selectedId
        }.toMap()

    /**
     * The inverse of decodeSelections: one "key\tid" per line, in the order the caller sorted.
     */
    private fun encodeSelections(entries: List<Map.Entry<String, Long>>): String =
        entries.joinToString("\n") { (key, selectedId) -> "$key\t$selectedId" }

    /**
     * The same key shape for live and VOD selections; the provider id comes first and is separated
     * by "|".
     */
    private fun variantSelectionKey(providerId: Long, logicalGroupKey: String): String = "$providerId|$logicalGroupKey"

    /**
     * Changing this text would make every provider's remembered live category unreachable.
     */
    private fun lastLiveCategoryIdKey(providerId: Long): Preferences.Key<Long> = longPreferencesKey("last_live_category_id_$providerId")

    private fun channelAspectRatioKey(channelId: Long): Preferences.Key<String> = stringPreferencesKey("channel_aspect_ratio_$channelId")

    /**
     * An Int key per channel, separate from the global offset key.
     */
    private fun channelAudioVideoOffsetKey(channelId: Long): Preferences.Key<Int> = intPreferencesKey("audio_video_offset_$channelId")

    /**
     * One string key per provider, holding the encoded empty-guide entries.
     */
    private fun emptyGuideKeysKey(providerId: Long): Preferences.Key<String> = stringPreferencesKey("empty_guide_keys_$providerId")

    /**
     * The string in each key is what is persisted, so renaming a property is harmless but changing
     * a string loses the stored value. Each key also fixes the stored type, and reading a stored
     * value through a key of another type throws ClassCastException.
     */
    object PreferencesKeys {
        val ACTIVE_LIVE_SOURCE_ID = longPreferencesKey("active_live_source_id")
        val ACTIVE_LIVE_SOURCE_TYPE = stringPreferencesKey("active_live_source_type")
        val APP_HOME_DASHBOARD_SHELVES = stringPreferencesKey("app_home_dashboard_shelves")
        val APP_LANDING_DESTINATION = stringPreferencesKey("app_landing_destination")
        val APP_LANGUAGE = stringPreferencesKey("app_language")
        val APP_THEME = stringPreferencesKey("app_theme")
        val APP_TIME_FORMAT = stringPreferencesKey("app_time_format")
        val APP_TOP_LEVEL_DESTINATIONS = stringPreferencesKey("app_top_level_destinations")
        val APP_UPDATE_AUTO_CHECK = booleanPreferencesKey("app_update_auto_check")
        val APP_UPDATE_AUTO_DOWNLOAD = booleanPreferencesKey("app_update_auto_download")
        val APP_UPDATE_DOWNLOAD_ID = longPreferencesKey("app_update_download_id")
        val APP_UPDATE_DOWNLOAD_VERSION_NAME = stringPreferencesKey("app_update_download_version_name")
        val AUTO_PLAY_NEXT_EPISODE = booleanPreferencesKey("auto_play_next_episode")
        val DEFAULT_CATEGORY_ID = longPreferencesKey("default_category_id")
        val DEFAULT_IDLE_STANDBY_TIMER_MINUTES = intPreferencesKey("default_idle_standby_timer_minutes")
        val DEFAULT_STOP_PLAYBACK_TIMER_MINUTES = intPreferencesKey("default_stop_playback_timer_minutes")
        val DEFAULT_VIEW_MODE = stringPreferencesKey("default_view_mode")
        val EPG_TIME_SHIFT_BY_PROVIDER = stringPreferencesKey("epg_time_shift_by_provider")
        // Provider ids as strings, in a string set.
        val M3U_VOD_CLASSIFICATION_DISABLED = stringSetPreferencesKey("m3u_vod_classification_disabled")
        val GROUPED_CHANNEL_LABEL_MODE = stringPreferencesKey("grouped_channel_label_mode")
        val GUIDE_ANCHOR_TIME = longPreferencesKey("guide_anchor_time")
        val GUIDE_CHANNEL_MODE = stringPreferencesKey("guide_channel_mode")
        val GUIDE_DEFAULT_CATEGORY_ID = longPreferencesKey("guide_default_category_id")
        val GUIDE_DENSITY = stringPreferencesKey("guide_density")
        val GUIDE_FAVORITES_ONLY = intPreferencesKey("guide_favorites_only")
        val GUIDE_SCHEDULED_ONLY = intPreferencesKey("guide_scheduled_only")
        val HIDE_DECORATIVE_LIVE_ROWS = booleanPreferencesKey("hide_decorative_live_rows")
        val INCOGNITO_MODE = booleanPreferencesKey("incognito_mode")
        val LAST_ACTIVE_PROVIDER_ID = longPreferencesKey("last_active_provider_id")
        val LAST_APP_UPDATE_ATTEMPT_TIMESTAMP = longPreferencesKey("last_app_update_attempt_timestamp")
        val LAST_APP_UPDATE_CHECK_TIMESTAMP = longPreferencesKey("last_app_update_check_timestamp")
        val LAST_APP_UPDATE_FAILURE_TIMESTAMP = longPreferencesKey("last_app_update_failure_timestamp")
        val LAST_APP_UPDATE_OUTCOME = stringPreferencesKey("last_app_update_outcome")
        val LAST_MAINTENANCE_AT = longPreferencesKey("last_maintenance_at")
        val LAST_MAINTENANCE_CHANNEL_ROWS = intPreferencesKey("last_maintenance_channel_rows")
        val LAST_MAINTENANCE_DELETED_EXTERNAL_PROGRAMMES = intPreferencesKey("last_maintenance_deleted_external_programmes")
        val LAST_MAINTENANCE_DELETED_ORPHAN_EPISODES = intPreferencesKey("last_maintenance_deleted_orphan_episodes")
        val LAST_MAINTENANCE_DELETED_PROGRAMS = intPreferencesKey("last_maintenance_deleted_programs")
        val LAST_MAINTENANCE_DELETED_STALE_FAVORITES = intPreferencesKey("last_maintenance_deleted_stale_favorites")
        val LAST_MAINTENANCE_EPG_PROGRAMME_ROWS = intPreferencesKey("last_maintenance_epg_programme_rows")
        val LAST_MAINTENANCE_EPISODE_ROWS = intPreferencesKey("last_maintenance_episode_rows")
        val LAST_MAINTENANCE_FAVORITE_ROWS = intPreferencesKey("last_maintenance_favorite_rows")
        val LAST_MAINTENANCE_MAIN_DB_BYTES = longPreferencesKey("last_maintenance_main_db_bytes")
        val LAST_MAINTENANCE_MOVIE_ROWS = intPreferencesKey("last_maintenance_movie_rows")
        val LAST_MAINTENANCE_PLAYBACK_HISTORY_ROWS = intPreferencesKey("last_maintenance_playback_history_rows")
        val LAST_MAINTENANCE_PROGRAM_ROWS = intPreferencesKey("last_maintenance_program_rows")
        val LAST_MAINTENANCE_RECLAIMABLE_BYTES = longPreferencesKey("last_maintenance_reclaimable_bytes")
        val LAST_MAINTENANCE_SERIES_ROWS = intPreferencesKey("last_maintenance_series_rows")
        val LAST_MAINTENANCE_VACUUM_RAN = booleanPreferencesKey("last_maintenance_vacuum_ran")
        val LAST_MAINTENANCE_WAL_BYTES = longPreferencesKey("last_maintenance_wal_bytes")
        val LAST_SPEED_TEST_ESTIMATED = booleanPreferencesKey("last_speed_test_estimated")
        val LAST_SPEED_TEST_MEGABITS = stringPreferencesKey("last_speed_test_megabits")
        val LAST_SPEED_TEST_RECOMMENDED_HEIGHT = intPreferencesKey("last_speed_test_recommended_height")
        val LAST_SPEED_TEST_TIMESTAMP = longPreferencesKey("last_speed_test_timestamp")
        val LAST_SPEED_TEST_TRANSPORT = stringPreferencesKey("last_speed_test_transport")
        // The plain PIN checked by verifyParentalPin only while no hash and salt pair is stored.
        val LEGACY_PARENTAL_PIN = stringPreferencesKey("legacy_parental_pin")
        val LIVE_CHANNEL_GROUPING_MODE = stringPreferencesKey("live_channel_grouping_mode")
        val LIVE_CHANNEL_NUMBERING_MODE = stringPreferencesKey("live_channel_numbering_mode")
        val LIVE_TV_AUTO_HIDE_CATEGORIES = booleanPreferencesKey("live_tv_auto_hide_categories")
        val LIVE_TV_CATEGORY_FILTERS = stringPreferencesKey("live_tv_category_filters")
        val LIVE_TV_CHANNEL_MODE = stringPreferencesKey("live_tv_channel_mode")
        val LIVE_TV_QUICK_FILTER_VISIBILITY = stringPreferencesKey("live_tv_quick_filter_visibility")
        val LIVE_VARIANT_OBSERVATIONS = stringPreferencesKey("live_variant_observations")
        val LIVE_VARIANT_PREFERENCE_MODE = stringPreferencesKey("live_variant_preference_mode")
        val LIVE_VARIANT_SELECTIONS = stringPreferencesKey("live_variant_selections")
        val MAX_CONCURRENT_STREAMS = intPreferencesKey("max_concurrent_streams")
        val MULTIVIEW_CENTER_TWO_SLOT_LAYOUT = booleanPreferencesKey("multiview_center_two_slot_layout")
        val MULTIVIEW_PERFORMANCE_MODE = stringPreferencesKey("multiview_performance_mode")
        val MULTIVIEW_RESPECT_PROVIDER_CONNECTION_LIMIT = booleanPreferencesKey("multiview_respect_provider_connection_limit")
        val PARENTAL_CONTROL_LEVEL = intPreferencesKey("parental_control_level")
        // Base64 (NO_WRAP) of the SHA-256 over the salt bytes followed by the PIN bytes.
        val PARENTAL_PIN_HASH = stringPreferencesKey("parental_pin_hash")
        // Base64 (NO_WRAP) of the 16 random salt bytes from setParentalPin.
        val PARENTAL_PIN_SALT = stringPreferencesKey("parental_pin_salt")
        val PLAYER_AUDIO_DECODER_MODE = stringPreferencesKey("player_audio_decoder_mode")
        val PLAYER_AUDIO_OUTPUT_PREFERENCE = stringPreferencesKey("player_audio_output_preference")
        val PLAYER_AUDIO_VIDEO_OFFSET_MS = intPreferencesKey("player_audio_video_offset_ms")
        val PLAYER_AUDIO_VIDEO_SYNC_ENABLED = booleanPreferencesKey("player_audio_video_sync_enabled")
        val PLAYER_BACK_BUTTON_VISIBILITY = stringPreferencesKey("player_back_button_visibility")
        val PLAYER_COMPATIBILITY_MEMORY_ENABLED = booleanPreferencesKey("player_compatibility_memory_enabled")
        val PLAYER_CONFIRM_CLOSE_PLAYBACK = booleanPreferencesKey("player_confirm_close_playback")
        val PLAYER_CONTROLS_TIMEOUT_SECONDS = intPreferencesKey("player_controls_timeout_seconds")
        val PLAYER_DECODER_MODE = stringPreferencesKey("player_decoder_mode")
        val PLAYER_DIAGNOSTICS_TIMEOUT_SECONDS = intPreferencesKey("player_diagnostics_timeout_seconds")
        val PLAYER_ETHERNET_MAX_VIDEO_HEIGHT = intPreferencesKey("player_ethernet_max_video_height")
        val PLAYER_EXTERNAL_PLAYBACK_MODE = stringPreferencesKey("player_external_playback_mode")
        val PLAYER_FAST_RETRY_ON_TRANSIENT_FAILURES = booleanPreferencesKey("player_fast_retry_on_transient_failures")
        val PLAYER_LIVE_CLOCK_ENABLED = booleanPreferencesKey("player_live_clock_enabled")
        val PLAYER_LIVE_CLOCK_FONT = stringPreferencesKey("player_live_clock_font")
        val PLAYER_LIVE_CLOCK_POSITION = stringPreferencesKey("player_live_clock_position")
        val PLAYER_LIVE_CLOCK_SIZE = stringPreferencesKey("player_live_clock_size")
        val PLAYER_LIVE_OVERLAY_TIMEOUT_SECONDS = intPreferencesKey("player_live_overlay_timeout_seconds")
        val PLAYER_LIVE_STREAM_FORMAT_MODE = stringPreferencesKey("player_live_stream_format_mode")
        val PLAYER_LIVE_TRANSLATION_ENABLED = booleanPreferencesKey("player_live_translation_enabled")
        val PLAYER_LIVE_TRANSLATION_ENDPOINT = stringPreferencesKey("player_live_translation_endpoint")
        val PLAYER_MEDIA_SESSION_ENABLED = booleanPreferencesKey("player_media_session_enabled")
        val PLAYER_MUTED = booleanPreferencesKey("player_muted")
        val PLAYER_NOTICE_TIMEOUT_SECONDS = intPreferencesKey("player_notice_timeout_seconds")
        val PLAYER_PLAYBACK_BUFFER_MODE = stringPreferencesKey("player_playback_buffer_mode")
        val PLAYER_PLAYBACK_SPEED = floatPreferencesKey("player_playback_speed")
        val PLAYER_SUBTITLE_BACKGROUND_COLOR = intPreferencesKey("player_subtitle_background_color")
        val PLAYER_SUBTITLE_TEXT_COLOR = intPreferencesKey("player_subtitle_text_color")
        // A float in its toString() form, written by setPlayerSubtitleTextScale.
        val PLAYER_SUBTITLE_TEXT_SCALE = stringPreferencesKey("player_subtitle_text_scale")
        val PLAYER_SURFACE_MODE = stringPreferencesKey("player_surface_mode")
        val PLAYER_TIMESHIFT_BACKEND = stringPreferencesKey("player_timeshift_backend")
        val PLAYER_TIMESHIFT_DEPTH_MINUTES = intPreferencesKey("player_timeshift_depth_minutes")
        val PLAYER_TIMESHIFT_ENABLED = booleanPreferencesKey("player_timeshift_enabled")
        val PLAYER_VIDEO_DECODER_MODE = stringPreferencesKey("player_video_decoder_mode")
        val PLAYER_VOD_HTTP_PROTOCOL_MODE = stringPreferencesKey("player_vod_http_protocol_mode")
        val PLAYER_VOD_TRACK_GLOBAL_PREFERENCES = stringPreferencesKey("player_vod_track_global_preferences")
        // A newline list of scope storage keys, read by getVodTrackPreferences.
        val PLAYER_VOD_TRACK_PREFERENCES = stringPreferencesKey("player_vod_track_preferences")
        val PLAYER_WIFI_MAX_VIDEO_HEIGHT = intPreferencesKey("player_wifi_max_video_height")
        val PREFERRED_AUDIO_LANGUAGE = stringPreferencesKey("preferred_audio_language")
        val PREVENT_STANDBY_DURING_PLAYBACK = booleanPreferencesKey("prevent_standby_during_playback")
        val PROMOTED_LIVE_GROUP_IDS = stringPreferencesKey("promoted_live_group_ids")
        val RECENT_SEARCH_QUERIES = stringPreferencesKey("recent_search_queries")
        val SHOW_RECENT_CHANNELS_CATEGORY = booleanPreferencesKey("show_recent_channels_category")
        val SHOW_TRAKT_POPULAR_MOVIES = booleanPreferencesKey("show_trakt_popular_movies")
        val SHOW_TRAKT_POPULAR_SERIES = booleanPreferencesKey("show_trakt_popular_series")
        val SHOW_TRAKT_TRENDING_MOVIES = booleanPreferencesKey("show_trakt_trending_movies")
        val SHOW_TRAKT_TRENDING_SERIES = booleanPreferencesKey("show_trakt_trending_series")
        val TRAKT_HISTORY_SYNC_ENABLED = booleanPreferencesKey("trakt_history_sync_enabled")
        val TRAKT_SCROBBLING_ENABLED = booleanPreferencesKey("trakt_scrobbling_enabled")
        val USE_XTREAM_TEXT_CLASSIFICATION = booleanPreferencesKey("use_xtream_text_classification")
        val VOD_CATEGORY_LOAD_MODE = stringPreferencesKey("vod_category_load_mode")
        val VOD_DUPLICATE_HANDLING_MODE = stringPreferencesKey("vod_duplicate_handling_mode")
        val VOD_INFINITE_SCROLL = booleanPreferencesKey("vod_infinite_scroll")
        val VOD_PORTAL_SEARCH = booleanPreferencesKey("vod_portal_search")
        val VOD_TYPE_BADGE_AS_ICON = booleanPreferencesKey("vod_type_badge_as_icon")
        val VOD_VARIANT_OBSERVATIONS = stringPreferencesKey("vod_variant_observations")
        val VOD_VARIANT_PREFERENCE_MODE = stringPreferencesKey("vod_variant_preference_mode")
        val VOD_VARIANT_SELECTIONS = stringPreferencesKey("vod_variant_selections")
        val VOD_VIEW_MODE = stringPreferencesKey("vod_view_mode")
        val XTREAM_BASE64_TEXT_COMPATIBILITY = booleanPreferencesKey("xtream_base64_text_compatibility")
        val XTREAM_TEXT_IMPORT_GENERATION = longPreferencesKey("xtream_text_import_generation")
        val ZAP_AUTO_REVERT = booleanPreferencesKey("zap_auto_revert")
    }

    private companion object {
        /**
         * Caps the stored observation lines of each kind. Entries sorting after this many are
         * dropped on the next record call.
         */
        const val MAX_VARIANT_OBSERVATIONS = 500

        /**
         * Kept outside PreferencesKeys and passed explicitly to LastSplitCatalogTypeFlow and to
         * setLastSplitCatalogType.
         */
        val LAST_SPLIT_CATALOG_TYPE = stringPreferencesKey("last_split_catalog_type")

        /**
         * One DataStore per preferences file and process, as DataStore requires.
         */
        val dataStores = ConcurrentHashMap<String, DataStore<Preferences>>()
    }
}
