/*
 * Exports the app's providers and their linked settings to a Gson JSON backup and restores them,
 * matching everything by provider identity and remote ids rather than local row ids. Export loads
 * providers with readable passwords, turns favourites, history, mappings, reminders and recordings
 * into portable references, and writes one BackupData. Import restores providers first and reloads
 * them, so every later section resolves against the ids just stored; EPG sources come before their
 * assignments, and the saved library and playback history come last. The plan's conflict strategy
 * decides each clash with data already stored. Catalog-bound sections that find no rows are saved
 * to a pending file and retried by resumePendingRestore after a sync.
 */
package com.bririro.data.manager

import android.content.Context
import android.net.Uri
import com.bririro.data.local.dao.ProviderDao
import com.bririro.data.mapper.toDomain
import com.bririro.domain.manager.BackupData
import com.bririro.domain.manager.BackupImportPlan
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.bririro.data.local.dao.ChannelDao
import com.bririro.data.local.dao.EpisodeDao
import com.bririro.data.local.dao.MovieDao
import com.bririro.data.local.dao.SeriesDao
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.entity.ChannelPreferenceEntity
import com.bririro.data.local.entity.EpisodeEntity
import com.bririro.data.local.entity.MovieEntity
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.data.local.entity.RecordingScheduleEntity
import com.bririro.data.local.entity.SeriesEntity
import com.bririro.data.mapper.toEntity
import com.bririro.data.security.CredentialCrypto
import com.bririro.domain.manager.ActiveLiveSourceBackup
import com.bririro.domain.manager.BackupConflictStrategy
import com.bririro.domain.manager.BackupProviderReference
import com.bririro.domain.manager.CombinedM3uProfileBackup
import com.bririro.data.local.dao.M3uClassificationDao
import com.bririro.data.local.entity.M3uClassificationOverrideEntity
import com.bririro.data.local.entity.M3uClassificationRuleEntity
import com.bririro.domain.manager.M3uClassificationOverrideBackup
import com.bririro.domain.manager.M3uClassificationRuleBackup
import com.bririro.domain.manager.ManualEpgMappingBackup
import com.bririro.domain.manager.PortableCategoryReference
import com.bririro.domain.manager.PortableCategorySortReference
import com.bririro.domain.manager.PortableChannelPreferenceReference
import com.bririro.domain.manager.PortableChannelReference
import com.bririro.domain.manager.PortableContentPreferenceBackup
import com.bririro.domain.manager.PortableContentReference
import com.bririro.domain.manager.PortableCustomGroupBackup
import com.bririro.domain.manager.PortableEpgTimeShiftReference
import com.bririro.domain.manager.PortableFavoriteBackup
import com.bririro.domain.manager.PortableHiddenContentBackup
import com.bririro.domain.manager.PortableManualEpgMappingV14Backup
import com.bririro.domain.manager.PortableMultiViewPresetV14Backup
import com.bririro.domain.manager.PortablePlaybackHistoryBackup
import com.bririro.domain.manager.PortableProtectedContentBackup
import com.bririro.domain.manager.PortableSearchHistoryBackup
import com.bririro.domain.manager.PortableVariantChoiceBackup
import com.bririro.domain.manager.PortableVariantSelectionReference
import com.bririro.domain.manager.PortableVirtualGroupReference
import com.bririro.domain.manager.ProgramReminderBackup
import com.bririro.domain.manager.ProtectedCategoryBackup
import com.bririro.domain.manager.ProviderBackupSnapshot
import com.bririro.domain.manager.ProviderCredentials
import com.bririro.domain.manager.ProviderEpgAssignmentBackup
import com.bririro.domain.manager.RecordingManager
import com.bririro.domain.manager.RecordingScheduleImportDisposition
import com.bririro.domain.manager.RecordingScheduleImportOutcome
import com.bririro.domain.manager.RecordingScheduleImportSummary
import com.bririro.domain.manager.RecordingStorageBackup
import com.bririro.domain.manager.ScheduledRecordingBackup
import com.bririro.domain.model.Category
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.EpgSource
import com.bririro.domain.model.Favorite
import com.bririro.domain.model.JellyfinConfig
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.M3uConfig
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.model.Provider
import com.bririro.domain.model.ProviderAccountRuntime
import com.bririro.domain.model.ProviderConfiguration
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.RecordingItem
import com.bririro.domain.model.RecordingRecurrence
import com.bririro.domain.model.RecordingRequest
import com.bririro.domain.model.Result
import com.bririro.domain.model.StalkerConfig
import com.bririro.domain.model.VirtualGroup
import com.bririro.domain.model.XtreamConfig
import java.lang.reflect.Type
import java.net.URI
import javax.inject.Inject
import javax.inject.Singleton
import com.bririro.domain.manager.BackupManager
import kotlinx.coroutines.flow.first
import com.bririro.data.local.dao.PlaybackHistoryDao
import com.bririro.data.local.dao.EpgSourceDao
import kotlin.jvm.internal.Ref
import com.bririro.domain.model.StalkerTransportMode
import com.bririro.domain.model.StalkerProtocolPreference
import com.bririro.domain.model.StalkerProtocolFamily
import com.bririro.domain.model.StalkerProfileVerification
import com.bririro.domain.model.StalkerCompatibilityRegistry
import com.bririro.domain.model.StalkerCatalogMode
import com.bririro.domain.model.StalkerBootstrapRecipe
import com.bririro.domain.model.ProviderStatus
import com.bririro.data.epg.EpgResolutionEngine
import com.bririro.data.local.dao.CategoryDao
import com.bririro.data.local.dao.ChannelEpgMappingDao
import com.bririro.data.local.dao.CombinedM3uDao
import com.bririro.data.local.dao.FavoriteDao
import com.bririro.data.local.dao.ProviderEpgSourceDao
import com.bririro.data.local.dao.RecordingScheduleDao
import com.bririro.data.local.dao.VirtualGroupDao
import com.bririro.data.local.entity.ChannelEpgMappingEntity
import com.bririro.data.local.entity.FavoriteEntity
import com.bririro.data.local.entity.ProviderEpgSourceEntity
import com.bririro.data.local.entity.VirtualGroupEntity
import com.bririro.data.manager.reminder.ProgramReminderManagerImpl
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.manager.CombinedM3uProfileMemberBackup
import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.Program
import com.bririro.domain.model.RecordingStatus

/**
 * Written as the version of every export. On import, restoreRoomBackedSections compares the file's
 * version with 9 and 10 to decide whether Stalker settings are read from the file or given
 * defaults; a version 9 file keeps its catalog mode but gets the AUTO protocol preference.
 */
private const val CURRENT_BACKUP_VERSION = 14

/**
 * openOutput and openInput use plain File streams for URIs with this scheme and go through the
 * ContentResolver for every other scheme.
 */
private const val FILE_URI_SCHEME = "file"

private const val LEGACY_LOCAL_ID_PREFIX = "legacy-local-id:"

private const val GLOBAL_RESTORE_PROVIDER_KEY = "__GLOBAL__"

private const val RESTORE_SNAPSHOT_CHANNEL_PREFERENCES = "__restore_snapshot_channel_preferences"

private const val RESTORE_SNAPSHOT_PRESET_1 = "__restore_snapshot_preset_1"

private const val RESTORE_SNAPSHOT_PRESET_2 = "__restore_snapshot_preset_2"

private const val RESTORE_SNAPSHOT_PRESET_3 = "__restore_snapshot_preset_3"

internal val PORTABLE_VIRTUAL_CATEGORY_IDS = setOf(-998L, -999L)

private const val RESTORE_STATE_RUNNING = "RUNNING"

private const val RESTORE_STATE_FAILED_BEFORE_COMMIT = "FAILED_BEFORE_COMMIT"

private const val RESTORE_STATE_PARTIAL = "PARTIAL"

private const val RESTORE_STATE_WAITING_FOR_SYNC = "WAITING_FOR_SYNC"

private const val RESTORE_STATE_COMPLETE = "COMPLETE"

private const val LEGACY_NO_ACTIVE_PROVIDER_WARNING = "Active provider id -1 was not found during export"

private const val RESTORE_SECTION_REPLACE_SCOPE = "REPLACE_SCOPE"

private const val RESTORE_SECTION_FAVORITES = "FAVORITES"

private const val RESTORE_SECTION_PLAYBACK_HISTORY = "PLAYBACK_HISTORY"

private const val RESTORE_SECTION_MULTIVIEW = "MULTIVIEW"

private const val RESTORE_SECTION_PROTECTED_CONTENT = "PROTECTED_CONTENT"

private const val RESTORE_SECTION_HIDDEN_CATEGORIES = "HIDDEN_CATEGORIES"

private const val RESTORE_SECTION_RECORDING_SCHEDULES = "RECORDING_SCHEDULES"

private const val RESTORE_SECTION_SEARCH_HISTORY = "SEARCH_HISTORY"

private const val RESTORE_SECTION_HIDDEN_CONTENT = "HIDDEN_CONTENT"

private const val RESTORE_SECTION_CONTENT_PREFERENCES = "CONTENT_PREFERENCES"

private const val RESTORE_SECTION_VARIANT_CHOICES = "VARIANT_CHOICES"

private const val RESTORE_SECTION_MANUAL_EPG = "MANUAL_EPG"

private const val RESTORE_SECTION_CUSTOM_GROUPS = "CUSTOM_GROUPS"

private const val SHA256_PREFIX = "sha256:"

/**
 * Matches a "checksum" key whose value is a quoted string without embedded quotes, with any
 * whitespace around the colon and one optional trailing comma.
 */
internal val RAW_CHECKSUM_FIELD_PATTERN = Regex("""\"checksum\"\s*:\s*\"[^\"]*\"\s*,?""")

/**
 * The anonymous TypeToken subclass keeps the generic arguments that erasure would drop, so Gson
 * can rebuild typed maps and lists; the plain class literals below serve the non-generic types.
 */
internal val MAP_STRING_STRING_TYPE: Type = object : TypeToken<Map<String, String>>() {}.type

internal val PROVIDER_TYPE: Type = LegacyProvider::class.java

internal val PROVIDER_SNAPSHOT_TYPE: Type = ProviderBackupSnapshot::class.java

internal val PROVIDER_CREDENTIALS_TYPE: Type = ProviderCredentials::class.java

internal val FAVORITE_TYPE: Type = Favorite::class.java

internal val VIRTUAL_GROUP_TYPE: Type = VirtualGroup::class.java

internal val PLAYBACK_HISTORY_TYPE: Type = PlaybackHistory::class.java

internal val PROTECTED_CATEGORY_TYPE: Type = ProtectedCategoryBackup::class.java

internal val SCHEDULED_RECORDING_TYPE: Type = ScheduledRecordingBackup::class.java

internal val RECORDING_STORAGE_TYPE: Type = RecordingStorageBackup::class.java

internal val BACKUP_PROVIDER_REFERENCE_TYPE: Type = BackupProviderReference::class.java

internal val PORTABLE_CATEGORY_REFERENCE_TYPE: Type = PortableCategoryReference::class.java

internal val PORTABLE_CATEGORY_SORT_REFERENCE_TYPE: Type = PortableCategorySortReference::class.java

internal val PORTABLE_GROUP_REFERENCE_TYPE: Type = PortableVirtualGroupReference::class.java

internal val PORTABLE_CHANNEL_REFERENCE_TYPE: Type = PortableChannelReference::class.java

internal val PORTABLE_CHANNEL_PREFERENCE_REFERENCE_TYPE: Type = PortableChannelPreferenceReference::class.java

internal val PORTABLE_EPG_TIME_SHIFT_REFERENCE_TYPE: Type = PortableEpgTimeShiftReference::class.java

internal val PORTABLE_VARIANT_SELECTION_REFERENCE_TYPE: Type = PortableVariantSelectionReference::class.java

internal val COMBINED_M3U_PROFILE_TYPE: Type = CombinedM3uProfileBackup::class.java

internal val COMBINED_M3U_PROFILE_LIST_TYPE: Type = object : TypeToken<List<CombinedM3uProfileBackup>>() {}.type

internal val ACTIVE_LIVE_SOURCE_BACKUP_TYPE: Type = ActiveLiveSourceBackup::class.java

/**
 * javaObjectType gives the boxed java.lang.Long, so Gson can produce a nullable value;
 * Long::class.java would be the primitive long.
 */
internal val LONG_TYPE: Type = Long::class.javaObjectType

internal val STRING_TYPE: Type = String::class.java

internal val PROVIDER_LIST_TYPE: Type = object : TypeToken<List<LegacyProvider>>() {}.type

internal val PROVIDER_SNAPSHOT_LIST_TYPE: Type = object : TypeToken<List<ProviderBackupSnapshot>>() {}.type

internal val PROVIDER_CREDENTIALS_LIST_TYPE: Type = object : TypeToken<List<ProviderCredentials>>() {}.type

internal val EPG_SOURCE_TYPE: Type = EpgSource::class.java

internal val EPG_SOURCE_LIST_TYPE: Type = object : TypeToken<List<EpgSource>>() {}.type

internal val PROVIDER_EPG_ASSIGNMENT_TYPE: Type = ProviderEpgAssignmentBackup::class.java

internal val PROVIDER_EPG_ASSIGNMENT_LIST_TYPE: Type = object : TypeToken<List<ProviderEpgAssignmentBackup>>() {}.type

internal val MANUAL_EPG_MAPPING_TYPE: Type = ManualEpgMappingBackup::class.java

internal val MANUAL_EPG_MAPPING_LIST_TYPE: Type = object : TypeToken<List<ManualEpgMappingBackup>>() {}.type

internal val M3U_CLASSIFICATION_OVERRIDE_TYPE: Type = M3uClassificationOverrideBackup::class.java

internal val M3U_CLASSIFICATION_OVERRIDE_LIST_TYPE: Type = object : TypeToken<List<M3uClassificationOverrideBackup>>() {}.type

internal val M3U_CLASSIFICATION_RULE_TYPE: Type = M3uClassificationRuleBackup::class.java

internal val M3U_CLASSIFICATION_RULE_LIST_TYPE: Type = object : TypeToken<List<M3uClassificationRuleBackup>>() {}.type

internal val PROGRAM_REMINDER_TYPE: Type = ProgramReminderBackup::class.java

internal val PORTABLE_FAVORITE_TYPE: Type = PortableFavoriteBackup::class.java

internal val PORTABLE_CUSTOM_GROUP_TYPE: Type = PortableCustomGroupBackup::class.java

internal val PORTABLE_PLAYBACK_HISTORY_TYPE: Type = PortablePlaybackHistoryBackup::class.java

internal val PORTABLE_PROTECTED_CONTENT_TYPE: Type = PortableProtectedContentBackup::class.java

internal val PORTABLE_SEARCH_HISTORY_TYPE: Type = PortableSearchHistoryBackup::class.java

internal val PORTABLE_HIDDEN_CONTENT_TYPE: Type = PortableHiddenContentBackup::class.java

internal val PORTABLE_CONTENT_PREFERENCE_TYPE: Type = PortableContentPreferenceBackup::class.java

internal val PORTABLE_VARIANT_CHOICE_TYPE: Type = PortableVariantChoiceBackup::class.java

internal val PORTABLE_MANUAL_EPG_V14_TYPE: Type = PortableManualEpgMappingV14Backup::class.java

internal val PORTABLE_MULTIVIEW_V14_TYPE: Type = PortableMultiViewPresetV14Backup::class.java

internal val PROGRAM_REMINDER_LIST_TYPE: Type = object : TypeToken<List<ProgramReminderBackup>>() {}.type

internal val PORTABLE_FAVORITE_LIST_TYPE: Type = object : TypeToken<List<PortableFavoriteBackup>>() {}.type

internal val PORTABLE_CUSTOM_GROUP_LIST_TYPE: Type = object : TypeToken<List<PortableCustomGroupBackup>>() {}.type

internal val PORTABLE_PLAYBACK_HISTORY_LIST_TYPE: Type = object : TypeToken<List<PortablePlaybackHistoryBackup>>() {}.type

internal val PORTABLE_PROTECTED_CONTENT_LIST_TYPE: Type = object : TypeToken<List<PortableProtectedContentBackup>>() {}.type

internal val PORTABLE_SEARCH_HISTORY_LIST_TYPE: Type = object : TypeToken<List<PortableSearchHistoryBackup>>() {}.type

internal val PORTABLE_HIDDEN_CONTENT_LIST_TYPE: Type = object : TypeToken<List<PortableHiddenContentBackup>>() {}.type

internal val PORTABLE_CONTENT_PREFERENCE_LIST_TYPE: Type = object : TypeToken<List<PortableContentPreferenceBackup>>() {}.type

internal val PORTABLE_VARIANT_CHOICE_LIST_TYPE: Type = object : TypeToken<List<PortableVariantChoiceBackup>>() {}.type

internal val PORTABLE_MANUAL_EPG_V14_LIST_TYPE: Type = object : TypeToken<List<PortableManualEpgMappingV14Backup>>() {}.type

internal val PORTABLE_MULTIVIEW_V14_LIST_TYPE: Type = object : TypeToken<List<PortableMultiViewPresetV14Backup>>() {}.type

internal val FAVORITE_LIST_TYPE: Type = object : TypeToken<List<Favorite>>() {}.type

internal val VIRTUAL_GROUP_LIST_TYPE: Type = object : TypeToken<List<VirtualGroup>>() {}.type

internal val PLAYBACK_HISTORY_LIST_TYPE: Type = object : TypeToken<List<PlaybackHistory>>() {}.type

internal val MULTIVIEW_PRESETS_TYPE: Type = object : TypeToken<Map<String, List<Long>>>() {}.type

internal val PORTABLE_MULTIVIEW_PRESETS_TYPE: Type = object : TypeToken<Map<String, List<PortableChannelReference>>>() {}.type

internal val PROTECTED_CATEGORY_LIST_TYPE: Type = object : TypeToken<List<ProtectedCategoryBackup>>() {}.type

internal val SCHEDULED_RECORDING_LIST_TYPE: Type = object : TypeToken<List<ScheduledRecordingBackup>>() {}.type

internal val CHANNEL_PREFERENCE_ENTITY_LIST_TYPE: Type = object : TypeToken<List<ChannelPreferenceEntity>>() {}.type

/**
 * The server URL is normalized, the username trimmed and written empty for M3U providers, and a
 * blank MAC becomes null. Both a null and a blank MAC reduce to the same empty key in
 * stableIdentityKey and findUnambiguousPortableProvider.
 */
internal fun LegacyProvider.toBackupProviderReference(): BackupProviderReference = BackupProviderReference(
    serverUrl = normalizeProviderServerUrl(serverUrl),
    username = if (type == ProviderType.M3U) "" else username.trim(),
    stalkerMacAddress = stalkerMacAddress.takeIf { it.isNotBlank() },
    providerType = type
)

/**
 * Gives null when the favourite has no remote id or its provider is not among those being
 * exported. For live, film and series favourites it prefers the catalog row, which adds category,
 * name and stream URL, but only if that row belongs to the same provider. Episodes and failed
 * lookups fall through to a bare reference of provider, type and remote id.
 */
private suspend fun Favorite.toPortableContentReference(
    providersById: Map<Long, LegacyProvider>,
    channelDao: ChannelDao,
    movieDao: MovieDao,
    seriesDao: SeriesDao
): PortableContentReference? {
    val remoteContentId = remoteContentId?.takeIf(String::isNotBlank) ?: return null
    val provider = providersById[providerId] ?: return null
    val providerReference = provider.toBackupProviderReference()
    // Each branch leaves the whole function through the return inside let; a null at any step,
    // such as a row of another provider, falls through to the bare reference below.
    when (contentType) {
        com.bririro.domain.model.ContentType.LIVE -> channelDao.getById(contentId)
            ?.takeIf { it.providerId == providerId }
            ?.let { return it.toPortableContentReference(providerReference) }
        com.bririro.domain.model.ContentType.MOVIE,
        com.bririro.domain.model.ContentType.VOD -> movieDao.getById(contentId)
            ?.takeIf { it.providerId == providerId }
            ?.let { return it.toPortableContentReference(providerReference) }
        com.bririro.domain.model.ContentType.SERIES -> seriesDao.getById(contentId)
            ?.takeIf { it.providerId == providerId }
            ?.let { return it.toPortableContentReference(providerReference) }
        com.bririro.domain.model.ContentType.SERIES_EPISODE -> Unit
    }

    return PortableContentReference(
        provider = providerReference,
        contentType = contentType,
        remoteContentId = remoteContentId
    )
}

/**
 * Works like the favourite version but also covers episodes. The fallback reference carries the
 * history entry's own series id, title and stream URL, so restore still has something to show when
 * the catalog rows are gone.
 */
private suspend fun PlaybackHistory.toPortableContentReference(
    providersById: Map<Long, LegacyProvider>,
    channelDao: ChannelDao,
    movieDao: MovieDao,
    seriesDao: SeriesDao,
    episodeDao: EpisodeDao
): PortableContentReference? {
    val remoteContentId = remoteContentId?.takeIf(String::isNotBlank) ?: return null
    val provider = providersById[providerId] ?: return null
    val providerReference = provider.toBackupProviderReference()
    when (contentType) {
        com.bririro.domain.model.ContentType.LIVE -> channelDao.getById(contentId)
            ?.takeIf { it.providerId == providerId }
            ?.let { return it.toPortableContentReference(providerReference) }
        com.bririro.domain.model.ContentType.MOVIE,
        com.bririro.domain.model.ContentType.VOD -> movieDao.getById(contentId)
            ?.takeIf { it.providerId == providerId }
            ?.let { return it.toPortableContentReference(providerReference) }
        com.bririro.domain.model.ContentType.SERIES -> seriesDao.getById(contentId)
            ?.takeIf { it.providerId == providerId }
            ?.let { return it.toPortableContentReference(providerReference) }
        // The episode and its parent series must both belong to this provider, because the
        // reference takes the series' remote key and category from the series row.
        com.bririro.domain.model.ContentType.SERIES_EPISODE -> episodeDao.getById(contentId)
            ?.takeIf { it.providerId == providerId }
            ?.let { episode ->
                seriesDao.getById(episode.seriesId)
                    ?.takeIf { it.providerId == providerId }
                    ?.let { return episode.toPortableContentReference(providerReference, it) }
            }
    }

    return PortableContentReference(
        provider = providerReference,
        contentType = contentType,
        remoteContentId = remoteContentId,
        remoteSeriesId = remoteSeriesId,
        fallbackTitle = title,
        fallbackStreamUrl = streamUrl.takeIf(String::isNotBlank)
    )
}

/**
 * The remote id is the stream id as text; a blank stream URL is written as null rather than an
 * empty string.
 */
private fun ChannelEntity.toPortableContentReference(
    provider: BackupProviderReference
): PortableContentReference = PortableContentReference(
    provider = provider,
    contentType = com.bririro.domain.model.ContentType.LIVE,
    remoteContentId = streamId.toString(),
    remoteCategoryId = categoryId?.toString(),
    fallbackTitle = name,
    fallbackStreamUrl = streamUrl.takeIf(String::isNotBlank)
)

private fun MovieEntity.toPortableContentReference(
    provider: BackupProviderReference
): PortableContentReference = PortableContentReference(
    provider = provider,
    contentType = com.bririro.domain.model.ContentType.MOVIE,
    remoteContentId = streamId.toString(),
    remoteCategoryId = categoryId?.toString(),
    fallbackTitle = name,
    fallbackStreamUrl = streamUrl.takeIf(String::isNotBlank)
)

/**
 * Prefers the provider's own series id text and falls back to the numeric seriesId; with
 * providerSeriesId blank and seriesId 42 the remote id is "42".
 */
private fun SeriesEntity.toPortableContentReference(
    provider: BackupProviderReference
): PortableContentReference = PortableContentReference(
    provider = provider,
    contentType = com.bririro.domain.model.ContentType.SERIES,
    remoteContentId = providerSeriesId?.takeIf { it.isNotBlank() } ?: seriesId.toString(),
    remoteCategoryId = categoryId?.toString(),
    fallbackTitle = name
)

/**
 * The episode's own id becomes the remote id, while the series key and category come from the
 * parent series row passed in.
 */
private fun EpisodeEntity.toPortableContentReference(
    provider: BackupProviderReference,
    series: SeriesEntity
): PortableContentReference = PortableContentReference(
    provider = provider,
    contentType = com.bririro.domain.model.ContentType.SERIES_EPISODE,
    remoteContentId = episodeId.toString(),
    remoteSeriesId = series.providerSeriesId?.takeIf { it.isNotBlank() } ?: series.seriesId.toString(),
    remoteCategoryId = series.categoryId?.toString(),
    fallbackTitle = title,
    fallbackStreamUrl = streamUrl.takeIf(String::isNotBlank)
)

/**
 * Null when the group's provider is not among those exported; the reference holds provider
 * identity, content type and name, and no local id.
 */
private fun VirtualGroupEntity.toPortableReference(providersById: Map<Long, LegacyProvider>): PortableVirtualGroupReference? =
    providersById[providerId]?.let { PortableVirtualGroupReference(it.toBackupProviderReference(), contentType, name) }

internal fun BackupProviderReference.stableIdentityKey(): String = listOf(
    normalizeProviderServerUrl(serverUrl),
    username.trim(),
    providerType?.name.orEmpty(),
    stalkerMacAddress.normalizedIdentity()
).joinToString(separator = "|")

/**
 * All four identity parts must be equal, the type only when the reference has one. Both no match
 * and two or more matches give null, and every caller treats null as an unresolved reference.
 * Unlike findMatchingProvider, the username is compared for M3U providers too.
 */
internal fun Iterable<LegacyProvider>.findUnambiguousPortableProvider(reference: BackupProviderReference): LegacyProvider? {
    val serverUrl = normalizeProviderServerUrl(reference.serverUrl)
    val username = reference.username.trim()
    val stalkerKey = reference.stalkerMacAddress.normalizedIdentity()
    return filter { provider ->
        normalizeProviderServerUrl(provider.serverUrl) == serverUrl &&
            (reference.providerType == null || provider.type == reference.providerType) &&
            provider.username.trim() == username &&
            provider.stalkerMacAddress.normalizedIdentity() == stalkerKey
    }.singleOrNull()
}

// Falls back to the trimmed lowercase value when no scheme and host can be parsed.
internal fun normalizeProviderServerUrl(value: String): String {
    val trimmed = value.trim()
    // URI throws on malformed text; getOrElse then gives the same trimmed, lowercase,
    // slash-stripped fallback as the no-host case.
    return runCatching {
        val uri = URI(trimmed)
        val scheme = uri.scheme?.lowercase()
        val host = uri.host?.lowercase()
        if (scheme.isNullOrBlank() || host.isNullOrBlank()) {
            return@runCatching trimmed.trimEnd('/').lowercase()
        }
        // Default ports are dropped, so https with port 443 and https with no port give the same
        // string; any other explicit port is kept.
        val port = when {
            uri.port < 0 -> ""
            scheme == "http" && uri.port == 80 -> ""
            scheme == "https" && uri.port == 443 -> ""
            else -> ":${uri.port}"
        }
        // Only scheme and host are lowercased; the path keeps its case but loses trailing slashes,
        // the raw query is kept, and user info and fragment are dropped.
        val path = uri.rawPath.orEmpty().trimEnd('/')
        val query = uri.rawQuery?.let { "?$it" }.orEmpty()
        "$scheme://$host$port$path$query"
    }.getOrElse {
        trimmed.trimEnd('/').lowercase()
    }
}

/**
 * When the list holds categories of the reference's type, the result is the resolved category's
 * id, null if none or several match. When it holds none of that type, the reference's remote id is
 * returned without any check.
 */
internal fun List<Category>.resolvePortableCategoryId(reference: PortableCategoryReference): Long? {
    return if (any { it.type == reference.type }) {
        resolvePortableCategory(reference)?.id
    } else {
        reference.remoteCategoryId
    }
}

/**
 * An exact remote id match among same-type categories wins; otherwise exactly one category with
 * the same trimmed, lowercase name must exist, so two categories sharing a name give null.
 */
private fun List<Category>.resolvePortableCategory(reference: PortableCategoryReference): Category? {
    val filtered = filter { it.type == reference.type }
    reference.remoteCategoryId?.let { remoteCategoryId ->
        filtered.singleOrNull { it.id == remoteCategoryId }?.let { return it }
    }
    val expectedName = reference.name.normalizedIdentity()
    return filtered
        .filter { it.name.normalizedIdentity() == expectedName }
        .singleOrNull()
}

/**
 * Three tiers, each needing exactly one hit. First a single channel with the stream id; if several
 * share it, the one whose name and stream URL also match; and if that still fails, a single
 * channel matching name and URL whatever its stream id. With two channels on stream 7, the one
 * with the matching name and URL is chosen.
 */
internal fun List<ChannelEntity>.resolvePortableChannel(reference: PortableChannelReference): ChannelEntity? {
    filter { it.streamId == reference.streamId }.singleOrNull()?.let { return it }
    val expectedName = reference.name.normalizedIdentity()
    val expectedUrl = reference.streamUrl.trim()
    filter {
        it.streamId == reference.streamId &&
            it.name.normalizedIdentity() == expectedName &&
            it.streamUrl.trim() == expectedUrl
    }.singleOrNull()?.let { return it }
    return filter {
        it.name.normalizedIdentity() == expectedName &&
            it.streamUrl.trim() == expectedUrl
    }.singleOrNull()
}

/**
 * These labels are the strings returned in the unresolved lists; they show the server URL as it
 * was backed up, not normalized, and a blank username as anonymous.
 */
private fun BackupProviderReference.unresolvedLabel(kind: String): String =
    "$kind $serverUrl (${username.ifBlank { "anonymous" }})"

private fun PortableCategoryReference.unresolvedLabel(kind: String): String =
    "$kind $name [${type.name}${provider.serverUrl}"

private fun PortableVirtualGroupReference.unresolvedLabel(kind: String): String =
    "$kind $name [${contentType.name}${provider.serverUrl}"

private fun PortableChannelReference.unresolvedLabel(kind: String): String =
    "$kind $name (stream $streamId${provider.serverUrl}"

private fun PortableVariantSelectionReference.unresolvedLabel(kind: String): String =
    "$kind $logicalGroupId (item ${remoteItemId ?: rawItemId}${provider.serverUrl}"

/**
 * Null, blank and differently cased or padded values reduce to the same key, so a missing MAC
 * equals a blank one.
 */
private fun String?.normalizedIdentity(): String = orEmpty().trim().lowercase()

/**
 * Built the same way as the ProtectedCategoryBackup and ScheduledRecordingBackup triples below, so
 * the same provider yields equal triples from either side.
 */
private fun LegacyProvider.backupIdentity(): Triple<String, String, String> = Triple(
    normalizeProviderServerUrl(serverUrl),
    username.trim(),
    stalkerMacAddress.normalizedIdentity()
)

/**
 * Gives exactly one outcome per backup, in input order. existingSchedules is changed as it goes:
 * each new schedule is added and each replaced one removed, so a later duplicate in the same list
 * is seen as existing. nowMs can be passed in to fix the expiry cut-off.
 */
suspend fun importScheduledRecordingBackups(
    recordings: List<ScheduledRecordingBackup>,
    storedProviders: List<LegacyProvider>,
    existingSchedules: MutableList<RecordingItem>,
    conflictStrategy: BackupConflictStrategy,
    recordingManager: RecordingManager,
    nowMs: Long = System.currentTimeMillis()
): RecordingScheduleImportSummary {
    val outcomes = buildList {
        recordings.forEach { backup ->
            if (backup.scheduledEndMs <= nowMs) {
                add(
                    backup.toImportOutcome(
                        disposition = RecordingScheduleImportDisposition.SKIPPED_EXPIRED,
                        reason = "Recording window has already ended."
                    )
                )
                return@forEach
            }

            // Matching normalizes the URL and ignores the username for M3U providers; a backup
            // whose provider is not stored is skipped rather than failed.
            val providerId = storedProviders.findMatchingProvider(
                serverUrl = backup.providerServerUrl,
                username = backup.providerUsername,
                stalkerMacAddress = backup.providerStalkerMacAddress,
                providerType = backup.providerType
            )?.id
            if (providerId == null) {
                add(
                    backup.toImportOutcome(
                        disposition = RecordingScheduleImportDisposition.SKIPPED_MISSING_PROVIDER,
                        reason = "Matching provider was not found during import."
                    )
                )
                return@forEach
            }

            // A clash needs the same provider and start time, plus either the same channel id or
            // the same stream URL.
            val existingMatch = existingSchedules.firstOrNull { existing ->
                existing.providerId == providerId &&
                    existing.scheduledStartMs == backup.scheduledStartMs &&
                    (existing.channelId == backup.channelId || existing.streamUrl == backup.streamUrl)
            }
            if (existingMatch != null && conflictStrategy == BackupConflictStrategy.KEEP_EXISTING) {
                add(
                    backup.toImportOutcome(
                        disposition = RecordingScheduleImportDisposition.SKIPPED_EXISTING,
                        reason = "Keeping existing schedule for the same provider, start time, and channel/stream."
                    )
                )
                return@forEach
            }

            // The new schedule is created before the old one is cancelled, so a failed scheduling
            // leaves the existing recording untouched.
            val result = recordingManager.scheduleRecording(backup.toRecordingRequest(providerId))
            when (result) {
                is Result.Success -> {
                    if (existingMatch != null && conflictStrategy == BackupConflictStrategy.REPLACE_EXISTING) {
                        // The new schedule is rolled back when the existing one cannot be cancelled.
                        when (val cancelResult = recordingManager.cancelRecording(existingMatch.id)) {
                            is Result.Success -> {
                                existingSchedules.remove(existingMatch)
                            }
                            is Result.Error -> {
                                // The outcome reports the error of cancelling the existing
                                // schedule; the rollback's own result is not inspected.
                                recordingManager.cancelRecording(result.data.id)
                                add(
                                    backup.toImportOutcome(
                                        disposition = RecordingScheduleImportDisposition.FAILED,
                                        reason = "Could not replace existing schedule: ${cancelResult.message}"
                                    )
                                )
                                return@forEach
                            }
                            Result.Loading -> {
                                recordingManager.cancelRecording(result.data.id)
                                add(
                                    backup.toImportOutcome(
                                        disposition = RecordingScheduleImportDisposition.FAILED,
                                        reason = "Could not replace existing schedule because cancellation did not complete."
                                    )
                                )
                                return@forEach
                            }
                        }
                    }
                    // Adding the new item here lets later backups in this call detect it as an
                    // existing match.
                    existingSchedules += result.data
                    add(
                        backup.toImportOutcome(
                            disposition = if (existingMatch != null) {
                                RecordingScheduleImportDisposition.REPLACED_EXISTING
                            } else {
                                RecordingScheduleImportDisposition.IMPORTED
                            }
                        )
                    )
                }
                is Result.Error -> {
                    add(
                        backup.toImportOutcome(
                            disposition = RecordingScheduleImportDisposition.FAILED,
                            reason = result.message
                        )
                    )
                }
                Result.Loading -> {
                    add(
                        backup.toImportOutcome(
                            disposition = RecordingScheduleImportDisposition.FAILED,
                            reason = "Scheduling did not complete."
                        )
                    )
                }
            }
        }
    }

    return RecordingScheduleImportSummary(outcomes = outcomes)
}

/**
 * Copies the display fields into the outcome; reason stays null for successful imports.
 */
private fun ScheduledRecordingBackup.toImportOutcome(
    disposition: RecordingScheduleImportDisposition,
    reason: String? = null
): RecordingScheduleImportOutcome = RecordingScheduleImportOutcome(
    channelName = channelName,
    programTitle = programTitle,
    scheduledStartMs = scheduledStartMs,
    scheduledEndMs = scheduledEndMs,
    recurrence = recurrence,
    disposition = disposition,
    reason = reason
)

/**
 * Requested times come from the schedule row when one exists, otherwise from the item's scheduled
 * times. Padding is the gap between them: requested start 10000 with scheduled start 9000 gives
 * 1000 before, and scheduled end 20000 with requested end 19000 gives 1000 after. Without a
 * schedule row both paddings are 0. Provider URL and username are written as stored, not
 * normalized.
 */
fun RecordingItem.toScheduledRecordingBackup(
    provider: LegacyProvider,
    schedule: RecordingScheduleEntity?
): ScheduledRecordingBackup {
    val requestedStartMs = schedule?.requestedStartMs ?: scheduledStartMs
    val requestedEndMs = schedule?.requestedEndMs ?: scheduledEndMs
    return ScheduledRecordingBackup(
        providerServerUrl = provider.serverUrl,
        providerUsername = provider.username,
        providerStalkerMacAddress = provider.stalkerMacAddress.takeIf { it.isNotBlank() },
        channelId = channelId,
        channelName = channelName,
        streamUrl = streamUrl,
        scheduledStartMs = scheduledStartMs,
        scheduledEndMs = scheduledEndMs,
        requestedStartMs = requestedStartMs,
        requestedEndMs = requestedEndMs,
        paddingBeforeMs = (requestedStartMs - scheduledStartMs).coerceAtLeast(0L),
        paddingAfterMs = (scheduledEndMs - requestedEndMs).coerceAtLeast(0L),
        programTitle = programTitle,
        recurrence = recurrence,
        recurringRuleId = schedule?.recurringRuleId ?: recurringRuleId,
        providerType = provider.type
    )
}

/**
 * The request window is the requested, unpadded one, with padding passed separately. Older backups
 * without requested times or padding fall back step by step: padding from the requested times if
 * present, else 0; scheduled start 9000 with requested start 10000 and no stored padding gives
 * 1000 before.
 */
fun ScheduledRecordingBackup.toRecordingRequest(providerId: Long): RecordingRequest {
    val effectiveRequestedStartMs = requestedStartMs ?: scheduledStartMs
    val effectiveRequestedEndMs = requestedEndMs ?: scheduledEndMs
    val effectivePaddingBeforeMs = paddingBeforeMs
        ?: requestedStartMs?.let { (it - scheduledStartMs).coerceAtLeast(0L) }
        ?: 0L
    val effectivePaddingAfterMs = paddingAfterMs
        ?: requestedEndMs?.let { (scheduledEndMs - it).coerceAtLeast(0L) }
        ?: 0L

    return RecordingRequest(
        providerId = providerId,
        channelId = channelId,
        channelName = channelName,
        streamUrl = streamUrl,
        scheduledStartMs = effectiveRequestedStartMs,
        scheduledEndMs = effectiveRequestedEndMs,
        programTitle = programTitle,
        recurrence = recurrence,
        recurringRuleId = recurringRuleId,
        paddingBeforeMs = effectivePaddingBeforeMs,
        paddingAfterMs = effectivePaddingAfterMs
    )
}

private fun ProtectedCategoryBackup.backupIdentity(): Triple<String, String, String> = Triple(
    normalizeProviderServerUrl(providerServerUrl),
    providerUsername.trim(),
    providerStalkerMacAddress.normalizedIdentity()
)

private fun ScheduledRecordingBackup.backupIdentity(): Triple<String, String, String> = Triple(
    normalizeProviderServerUrl(providerServerUrl),
    providerUsername.trim(),
    providerStalkerMacAddress.normalizedIdentity()
)

/**
 * Only a recurring entry with a non-blank rule id can be grouped; others are kept one by one.
 */
private fun ScheduledRecordingBackup.hasStableRecurringIdentity(): Boolean = recurrence != RecordingRecurrence.NONE &&
    !recurringRuleId.isNullOrBlank()

/**
 * Collapses each recurring rule to one entry, the one with the earliest requested start, then
 * requested end, then scheduled start; occurrences of rule r at starts 100 and 200 leave only 100.
 * Non-recurring entries stay, and the result is sorted by requested start, falling back to
 * scheduled start.
 */
fun List<ScheduledRecordingBackup>.normalizedRecurringBackups(): List<ScheduledRecordingBackup> {
    if (isEmpty()) return emptyList()

    val nonRecurring = filterNot(ScheduledRecordingBackup::hasStableRecurringIdentity)
    // The filter above guarantees a non-blank rule id, which the groupBy key relies on.
    val recurringRepresentatives = filter(ScheduledRecordingBackup::hasStableRecurringIdentity)
        .groupBy { it.recurringRuleId!! }
        .values
        .map { recordings ->
            recordings.minWithOrNull(
                compareBy<ScheduledRecordingBackup>(
                    { it.requestedStartMs ?: it.scheduledStartMs },
                    { it.requestedEndMs ?: it.scheduledEndMs },
                    { it.scheduledStartMs }
                )
            ) ?: recordings.first()
        }

    return (nonRecurring + recurringRepresentatives).sortedBy { it.requestedStartMs ?: it.scheduledStartMs }
}

/**
 * An existing remote id is kept; otherwise one is derived from the local catalog row, and stays
 * null when none is found.
 */
internal suspend fun Favorite.withPortableIdentity(
    channelDao: ChannelDao,
    movieDao: MovieDao,
    seriesDao: SeriesDao
): Favorite = copy(
    remoteContentId = remoteContentId ?: resolvePortableContentId(
        channelDao = channelDao,
        movieDao = movieDao,
        seriesDao = seriesDao,
        providerId = providerId,
        contentType = contentType,
        localContentId = contentId
    )
)

/**
 * The episode is looked up only for episode entries; the series comes from that episode or else
 * from the entry's seriesId, and both must belong to the entry's provider. Ids of 0 or below are
 * not written, so a channel with stream id 0 leaves remoteContentId null.
 */
internal suspend fun PlaybackHistory.withPortableIdentity(
    channelDao: ChannelDao,
    movieDao: MovieDao,
    seriesDao: SeriesDao,
    episodeDao: EpisodeDao
): PlaybackHistory {
    val episode = when (contentType) {
        com.bririro.domain.model.ContentType.SERIES_EPISODE -> episodeDao.getById(contentId)
            ?.takeIf { it.providerId == providerId }
        else -> null
    }
    val series = when {
        episode != null -> seriesDao.getById(episode.seriesId)?.takeIf { it.providerId == providerId }
        else -> seriesId?.let { seriesDao.getById(it) }?.takeIf { it.providerId == providerId }
    }

    return copy(
        remoteContentId = remoteContentId ?: when (contentType) {
            com.bririro.domain.model.ContentType.LIVE -> channelDao.getById(contentId)
                ?.takeIf { it.providerId == providerId }
                ?.streamId
                ?.takeIf { it > 0 }
                ?.toString()
            com.bririro.domain.model.ContentType.MOVIE -> movieDao.getById(contentId)
                ?.takeIf { it.providerId == providerId }
                ?.streamId
                ?.takeIf { it > 0 }
                ?.toString()
            com.bririro.domain.model.ContentType.VOD -> null
            com.bririro.domain.model.ContentType.SERIES -> series?.remoteKey()
            com.bririro.domain.model.ContentType.SERIES_EPISODE -> episode?.episodeId
                ?.takeIf { it > 0 }
                ?.toString()
        },
        remoteSeriesId = remoteSeriesId ?: series?.remoteKey()
            ?.takeIf { contentType == com.bririro.domain.model.ContentType.SERIES_EPISODE }
    )
}

/**
 * Same rules as the history version for live, film and series, with each row checked against the
 * provider; VOD and episode favourites get no remote id here.
 */
private suspend fun resolvePortableContentId(
    channelDao: ChannelDao,
    movieDao: MovieDao,
    seriesDao: SeriesDao,
    providerId: Long,
    contentType: ContentType,
    localContentId: Long
): String? = when (contentType) {
    com.bririro.domain.model.ContentType.LIVE -> channelDao.getById(localContentId)
        ?.takeIf { it.providerId == providerId }
        ?.streamId
        ?.takeIf { it > 0 }
        ?.toString()
    com.bririro.domain.model.ContentType.MOVIE -> movieDao.getById(localContentId)
        ?.takeIf { it.providerId == providerId }
        ?.streamId
        ?.takeIf { it > 0 }
        ?.toString()
    com.bririro.domain.model.ContentType.VOD -> null
    com.bririro.domain.model.ContentType.SERIES -> seriesDao.getById(localContentId)
        ?.takeIf { it.providerId == providerId }
        ?.remoteKey()
    com.bririro.domain.model.ContentType.SERIES_EPISODE -> null
}

/**
 * Prefers the provider's own series id text; with that blank and seriesId 42 the key is "42", and
 * with seriesId 0 it is null.
 */
internal fun SeriesEntity.remoteKey(): String? =
    providerSeriesId?.takeIf { it.isNotBlank() } ?: seriesId.takeIf { it > 0 }?.toString()

/**
 * Providers written to the database during a restore go through this, so the password is stored
 * through encryptIfNeeded rather than as the readable text the backup carries.
 */
internal fun LegacyProvider.toSecureEntityForBackup(credentialCrypto: CredentialCrypto): ProviderEntity =
    copy(password = credentialCrypto.encryptIfNeeded(password)).toEntity()

/**
 * Credentials are only produced when both username and password are non-blank; otherwise null.
 */
private fun LegacyProvider.toBackupCredentials(): ProviderCredentials? =
    if (username.isBlank() || password.isBlank()) {
        null
    } else {
        ProviderCredentials(
            serverUrl = serverUrl,
            username = username,
            password = password,
            providerType = type
        )
    }

/**
 * The URL must normalize equal, the type match when given, and the username match except for M3U
 * providers, where any username passes. With a MAC given, the first candidate with that MAC
 * ignoring case is returned. Without one, the single candidate with a blank MAC wins, else the
 * only candidate, else null; two Xtream entries on one URL and user, one with a blank MAC, resolve
 * to that one.
 */
internal fun Iterable<LegacyProvider>.findMatchingProvider(
    serverUrl: String,
    username: String,
    stalkerMacAddress: String?,
    providerType: ProviderType? = null
): LegacyProvider? {
    val matches = filter {
        normalizeProviderServerUrl(it.serverUrl) == normalizeProviderServerUrl(serverUrl) &&
            (providerType == null || it.type == providerType) &&
            (it.type == ProviderType.M3U || it.username.trim() == username.trim())
    }
    val normalizedMac = stalkerMacAddress?.trim()?.takeIf { it.isNotBlank() }?.uppercase()
    if (normalizedMac != null) {
        return matches.firstOrNull { it.stalkerMacAddress.equals(normalizedMac, ignoreCase = true) }
    }
    return matches.singleOrNull { it.stalkerMacAddress.isBlank() } ?: matches.singleOrNull()
}

/**
 * The when covers each configuration type, and each snapshot fills only the field of its own type.
 */
private fun ProviderConfiguration.toBackupSnapshot(
    provider: Provider,
    accountRuntime: ProviderAccountRuntime
): ProviderBackupSnapshot = when (this) {
    is XtreamConfig -> ProviderBackupSnapshot(provider = provider, providerRuntime = accountRuntime, xtream = this)
    is M3uConfig -> ProviderBackupSnapshot(provider = provider, providerRuntime = accountRuntime, m3u = this)
    is StalkerConfig -> ProviderBackupSnapshot(provider = provider, providerRuntime = accountRuntime, stalker = this)
    is JellyfinConfig -> ProviderBackupSnapshot(provider = provider, providerRuntime = accountRuntime, jellyfin = this)
}

/**
 * Writes and reads the app's backup files.
 */
@Singleton
class BackupManagerImpl @Inject constructor(
    @param:ApplicationContext private val context: Context,
    internal val providerDao: ProviderDao,
    internal val credentialCrypto: CredentialCrypto,
    private val gson: Gson,
    internal val epgSourceDao: EpgSourceDao,
    private val playbackHistoryDao: PlaybackHistoryDao,
    private val combinedM3uDao: CombinedM3uDao,
    private val preferencesRepository: PreferencesRepository,
    private val providerEpgSourceDao: ProviderEpgSourceDao,
    private val channelEpgMappingDao: ChannelEpgMappingDao,
    private val channelDao: ChannelDao,
    private val movieDao: MovieDao,
    private val seriesDao: SeriesDao,
    private val episodeDao: EpisodeDao,
    private val favoriteDao: FavoriteDao,
    private val virtualGroupDao: VirtualGroupDao,
    private val categoryDao: CategoryDao,
    private val recordingManager: RecordingManager,
    private val recordingScheduleDao: RecordingScheduleDao,
    private val reminderManager: ProgramReminderManagerImpl,
    private val m3uClassificationDao: M3uClassificationDao
) : BackupManager {
    /** A restore's sections that wait for their providers' catalogs, kept until a sync brings the rows. */
    private val pendingRestoreFile: File get() = File(context.filesDir, "backup/pending-restore.json")

    /**
     * Filled during importConfig and cleared at its start; every read and write synchronizes on
     * the list itself.
     */
    private val restoredProviderIds = mutableListOf<Long>()

    /**
     * Returns a copy taken under the lock, so callers never see the list change under them.
     */
    override val lastRestoredProviderIds: List<Long>
        get() = synchronized(restoredProviderIds) { restoredProviderIds.toList() }

    /**
     * Runs on the IO dispatcher; any exception becomes Result.error with its message or "Backup
     * failed".
     */
    override suspend fun exportConfig(uriString: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val providers = loadStoredProviders()
            val providersById = providers.associateBy { it.id }
            // Virtual groups of every content type for all stored providers, keyed by id, so each
            // favourite can find its group's portable reference.
            val groupsById = ContentType.entries.flatMap { virtualGroupDao.getByProviders(providersById.keys.toList(), it).first() }.associateBy { it.id }
            // The whole backup is built before openOutput is called, so a failure while gathering
            // data leaves the destination untouched.
            val backup = BackupData(
                version = CURRENT_BACKUP_VERSION,
                providers = providers,
                preferences = providers.firstOrNull { it.isActive }
                    ?.let { mapOf("lastActiveProviderId" to it.id.toString()) }
                    .orEmpty(),
                combinedM3uProfiles = combinedM3uDao.getProfiles().first().map { profile ->
                    CombinedM3uProfileBackup(
                        name = profile.name,
                        enabled = profile.enabled,
                        members = combinedM3uDao.getMembers(profile.id).mapNotNull { member ->
                            providersById[member.providerId]?.let { CombinedM3uProfileMemberBackup(it.toBackupProviderReference(), member.priority, member.enabled) }
                        }
                    )
                },
                activeLiveSource = when (val source = preferencesRepository.activeLiveSource.first()) {
                    is ActiveLiveSource.ProviderSource -> providersById[source.providerId]?.let { ActiveLiveSourceBackup(provider = it.toBackupProviderReference()) }
                    is ActiveLiveSource.CombinedM3uSource -> combinedM3uDao.getProfile(source.profileId)?.let { ActiveLiveSourceBackup(combinedProfileName = it.name) }
                    null -> null
                },
                epgSources = epgSourceDao.observeAll().first().map { it.toDomain() },
                m3uClassificationOverrides = m3uClassificationDao.getAllOverrides().map {
                    M3uClassificationOverrideBackup(it.providerId, it.streamId, it.target, it.seriesName, it.seasonNumber, it.episodeNumber)
                },
                m3uClassificationRules = m3uClassificationDao.getAllRules().map {
                    M3uClassificationRuleBackup(it.providerId, it.categoryId, it.categoryName, it.target)
                },
                providerEpgAssignments = providers.flatMap { provider ->
                    providerEpgSourceDao.getForProviderSync(provider.id).mapNotNull { assignment ->
                        epgSourceDao.getById(assignment.epgSourceId)?.let { ProviderEpgAssignmentBackup(provider.toBackupProviderReference(), it.url, assignment.priority) }
                    }
                },
                manualEpgMappings = providers.flatMap { provider ->
                    channelEpgMappingDao.getByProvider(provider.id).filter { it.matchType == EpgResolutionEngine.MATCH_MANUAL }.mapNotNull { mapping ->
                        channelDao.getById(mapping.providerChannelId)?.let { channel ->
                            ManualEpgMappingBackup(
                                PortableChannelReference(provider.toBackupProviderReference(), channel.streamId, channel.name, channel.streamUrl),
                                mapping.xmltvChannelId,
                                mapping.epgSourceId?.let { epgSourceDao.getById(it)?.url }
                            )
                        }
                    }
                },
                programReminders = reminderManager.scheduledReminders().mapNotNull { (providerId, channel, program) ->
                    providersById[providerId]?.let {
                        ProgramReminderBackup(it.toBackupProviderReference(), channel.first, channel.second, program.title, program.startTime, program.endTime)
                    }
                },
                playbackHistory = playbackHistoryDao.getAllSync().map { it.toDomain().withPortableIdentity(channelDao, movieDao, seriesDao, episodeDao) },
                favorites = favoriteDao.getByProviders(providersById.keys.toList()).first().mapNotNull { entity ->
                    val favorite = Favorite(entity.id, entity.providerId, entity.contentId, entity.contentType, entity.groupId, entity.position, entity.remoteContentId)
                        .withPortableIdentity(channelDao, movieDao, seriesDao)
                    favorite.toPortableContentReference(providersById, channelDao, movieDao, seriesDao)?.let { content ->
                        PortableFavoriteBackup(content, favorite.groupId?.let(groupsById::get)?.toPortableReference(providersById), favorite.position)
                    }
                },
                customGroups = groupsById.values.mapNotNull { group -> group.toPortableReference(providersById)?.let { PortableCustomGroupBackup(it, group.position) } },
                protectedCategories = categoryDao.getUserProtectedSync().mapNotNull { category ->
                    providersById[category.providerId]?.let { provider ->
                        ProtectedCategoryBackup(
                            provider.serverUrl,
                            provider.username,
                            provider.stalkerMacAddress.takeIf { it.isNotBlank() },
                            PortableCategoryReference(provider.toBackupProviderReference(), category.type, category.categoryId, category.name)
                        )
                    }
                },
                scheduledRecordings = recordingManager.observeRecordingItems().first()
                    .filter { it.status == RecordingStatus.SCHEDULED }
                    .mapNotNull { item -> providersById[item.providerId]?.let { item.toScheduledRecordingBackup(it, recordingScheduleDao.getById(item.id)) } }
                    .normalizedRecurringBackups()
            )
            // use closes the writer and its stream even if Gson fails midway.
            openOutput(uriString).bufferedWriter().use { gson.toJson(backup, it) }
        }.fold({ Result.success(Unit) }, { Result.error(it.message ?: "Backup failed", it) })
    }

    /**
     * Runs on the IO dispatcher; any exception becomes Result.error with its message or "Restore
     * failed", and success carries the names of the imported sections.
     */
    override suspend fun importConfig(uriString: String, plan: BackupImportPlan): Result<List<String>> = withContext(Dispatchers.IO) {
        runCatching {
            // Gson gives null for empty input, which is turned into an "Empty backup" error.
            val backupData = openInput(uriString).bufferedReader().use { gson.fromJson(it, BackupData::class.java) }
                ?: error("Empty backup")
            val importedSections = mutableListOf<String>()
            val skippedSections = mutableListOf<String>()
            val unresolvedReferences = mutableListOf<String>()
            // A mutable holder, so restoreRoomBackedSections can swap in the reloaded provider
            // list and every later step sees the new ids.
            val storedProviders = Ref.ObjectRef<List<LegacyProvider>>().apply { element = loadStoredProviders() }
            // Clearing the restored ids and deleting the pending file before restoring means a
            // pending entry left by an earlier restore is dropped.
            synchronized(restoredProviderIds) { restoredProviderIds.clear() }
            pendingRestoreFile.delete()
            // Providers are always imported from this entry point, so the branch that only skips
            // them is not taken here.
            restoreRoomBackedSections(
                importProviders = true,
                backupData = backupData,
                skippedSections = skippedSections,
                plan = plan,
                unresolvedReferences = unresolvedReferences,
                storedProviders = storedProviders,
                importedSections = importedSections
            )
            importedSections.toList()
        }.fold({ Result.success(it) }, { Result.error(it.message ?: "Restore failed", it) })
    }

    /** The stored providers with their credentials readable, as a backup carries them. */
    internal suspend fun loadStoredProviders(): List<LegacyProvider> =
        providerDao.getAllSync().map { entity -> entity.toDomain().let { it.copy(password = credentialCrypto.decryptIfNeeded(it.password)) } }

    /** A restored provider is kept among the last restore's, for the settings to offer its sync. */
    internal fun persistRestoredProvider(providerId: Long, provider: LegacyProvider) {
        // Only the id is recorded, under the same lock as the getter.
        synchronized(restoredProviderIds) { restoredProviderIds += providerId }
    }

    /** Each backup provider's id mapped to the id of the stored provider it matches. */
    private fun resolveProviderIdMap(storedProviders: List<LegacyProvider>, backupProviders: List<LegacyProvider>): Map<Long, Long> =
        backupProviders.mapNotNull { old ->
            storedProviders.findMatchingProvider(old.serverUrl, old.username, old.stalkerMacAddress, old.type)?.let { old.id to it.id }
        }.toMap()

    /**
     * Each profile is matched by name; its members by their providers' identity. The active live
     * source follows the backup unless one is chosen here and existing entries are kept.
     */
    private suspend fun restoreCombinedM3uProfiles(
        profiles: List<CombinedM3uProfileBackup>,
        activeLiveSource: ActiveLiveSourceBackup?,
        storedProviders: List<LegacyProvider>,
        conflictStrategy: BackupConflictStrategy
    ): List<String> {
        // Labels of members and live sources that could not be matched, returned to the caller.
        val unresolved = mutableListOf<String>()
        val existing = combinedM3uDao.getProfiles().first()
        profiles.forEach { backup ->
            val match = existing.firstOrNull { it.name.equals(backup.name, ignoreCase = true) }
            // Names are compared ignoring case; with KEEP_EXISTING a profile of the same name is
            // left whole, members included.
            if (match != null && conflictStrategy == BackupConflictStrategy.KEEP_EXISTING) return@forEach
            // Members are sorted by their backed-up priority so createProfile receives the ids in
            // that order; an unresolved member adds its label and yields null, dropping it.
            val members = backup.members.sortedBy { it.priority }.mapNotNull { member ->
                storedProviders.findUnambiguousPortableProvider(member.provider)?.let { it.id to member.enabled }
                    ?: null.also { unresolved += member.provider.unresolvedLabel("Combined M3U member") }
            }
            // With REPLACE_EXISTING the existing profile is deleted and recreated, so it gets a
            // new id.
            match?.let { combinedM3uDao.deleteProfile(it.id) }
            val profileId = combinedM3uDao.createProfile(backup.name, members.map { it.first })
            // Members are created enabled, then the disabled ones are switched off one by one.
            members.filterNot { it.second }.forEach { combinedM3uDao.setMemberEnabled(profileId, it.first, false) }
        }
        // The live source is restored with REPLACE_EXISTING, or when none is set yet.
        if (activeLiveSource != null &&
            (conflictStrategy == BackupConflictStrategy.REPLACE_EXISTING || preferencesRepository.activeLiveSource.first() == null)
        ) {
            // A combined profile name wins over a provider reference; the profile list is read
            // again, so profiles just created above are found.
            val source = activeLiveSource.combinedProfileName?.let { name ->
                combinedM3uDao.getProfiles().first().firstOrNull { it.name.equals(name, ignoreCase = true) }?.let { ActiveLiveSource.CombinedM3uSource(it.id) }
            } ?: activeLiveSource.provider?.let { reference ->
                storedProviders.findUnambiguousPortableProvider(reference)?.let { ActiveLiveSource.ProviderSource(it.id) }
            }
            if (source != null) preferencesRepository.setActiveLiveSource(source) else unresolved += "Active live source"
        }
        return unresolved
    }

    /** An assignment's EPG source is found by its address among the sources restored before it. */
    private suspend fun restoreProviderEpgAssignments(
        assignments: List<ProviderEpgAssignmentBackup>,
        backupProviders: List<LegacyProvider>,
        storedProviders: List<LegacyProvider>,
        conflictStrategy: BackupConflictStrategy
    ): List<String> = assignments.mapNotNull { assignment ->
        val provider = storedProviders.findUnambiguousPortableProvider(assignment.provider)
            ?: return@mapNotNull assignment.provider.unresolvedLabel("Provider EPG assignment")
        // The source must already be stored by URL, which the EPG source section restored earlier
        // in the same import.
        val source = epgSourceDao.getByUrl(assignment.epgSourceUrl) ?: return@mapNotNull "Provider EPG assignment ${assignment.epgSourceUrl}"
        // A new assignment is inserted; one already stored only gets its priority updated with
        // REPLACE_EXISTING.
        val stored = providerEpgSourceDao.getForProviderSync(provider.id).any { it.epgSourceId == source.id }
        when {
            !stored -> providerEpgSourceDao.insert(ProviderEpgSourceEntity(provider.id, source.id, assignment.priority))
            conflictStrategy == BackupConflictStrategy.REPLACE_EXISTING -> providerEpgSourceDao.updatePriority(provider.id, source.id, assignment.priority)
        }
        null
    }

    /** A mapping's channel must be in the catalog; until its provider syncs it stays unresolved. */
    private suspend fun restoreManualEpgMappings(
        mappings: List<ManualEpgMappingBackup>,
        backupProviders: List<LegacyProvider>,
        storedProviders: List<LegacyProvider>,
        conflictStrategy: BackupConflictStrategy
    ): List<String> = mappings.mapNotNull { mapping ->
        val provider = storedProviders.findUnambiguousPortableProvider(mapping.channel.provider)
            ?: return@mapNotNull mapping.channel.unresolvedLabel("Manual EPG mapping")
        // The channel must exist in the provider's current catalog, so before its first sync the
        // mapping is reported unresolved.
        val channel = channelDao.getByProviderSync(provider.id).resolvePortableChannel(mapping.channel)
            ?: return@mapNotNull mapping.channel.unresolvedLabel("Manual EPG mapping")
        val existing = channelEpgMappingDao.getForChannels(provider.id, listOf(channel.id)).filter { it.matchType == EpgResolutionEngine.MATCH_MANUAL }
        // Skipped when KEEP_EXISTING finds any manual mapping for the channel, or when one already
        // points at the same XMLTV channel, whichever the strategy; a repeated pass therefore adds
        // nothing new.
        if (existing.isNotEmpty() && (conflictStrategy == BackupConflictStrategy.KEEP_EXISTING || existing.any { it.xmltvChannelId == mapping.xmltvChannelId })) {
            return@mapNotNull null
        }
        // The EPG source id is null when no URL was backed up or no source with it is stored;
        // confidence is 1 for a manual match.
        channelEpgMappingDao.insertAll(
            listOf(
                ChannelEpgMappingEntity(
                    providerId = provider.id,
                    providerChannelId = channel.id,
                    sourceType = EpgResolutionEngine.SOURCE_EXTERNAL,
                    epgSourceId = mapping.epgSourceUrl?.let { epgSourceDao.getByUrl(it)?.id },
                    xmltvChannelId = mapping.xmltvChannelId,
                    matchType = EpgResolutionEngine.MATCH_MANUAL,
                    confidence = 1f,
                    updatedAt = System.currentTimeMillis()
                )
            )
        )
        null
    }

    /**
     * Each override and rule goes to the stored provider its backup provider matches (one whose
     * provider is not stored is unresolved); with KEEP_EXISTING one already stored for the same
     * entry or category stays.
     */
    private suspend fun restoreM3uClassification(
        overrides: List<M3uClassificationOverrideBackup>,
        classificationRules: List<M3uClassificationRuleBackup>,
        backupProviders: List<LegacyProvider>,
        storedProviders: List<LegacyProvider>,
        conflictStrategy: BackupConflictStrategy
    ): List<String> {
        // Maps the backup's local provider ids to stored ids through the backup's provider list,
        // so without that list every override and rule is unresolved.
        val providerIds = resolveProviderIdMap(storedProviders, backupProviders)
        val keep = conflictStrategy == BackupConflictStrategy.KEEP_EXISTING
        // Keys of what is stored before this restore, used only when KEEP_EXISTING keeps entries.
        val storedOverrides = m3uClassificationDao.getAllOverrides().map { it.providerId to it.streamId }.toSet()
        val storedRules = m3uClassificationDao.getAllRules().map { it.providerId to it.categoryId }.toSet()
        val unresolved = mutableListOf<String>()
        // Entries kept under KEEP_EXISTING become null and drop out of the upsert; the rest
        // replace any stored entry.
        m3uClassificationDao.upsertOverrides(
            overrides.mapNotNull { backup ->
                val providerId = providerIds[backup.providerId]
                if (providerId == null) {
                    unresolved += "M3U classification override"
                    return@mapNotNull null
                }
                M3uClassificationOverrideEntity(
                    providerId = providerId, streamId = backup.streamId, target = backup.target,
                    seriesName = backup.seriesName, seasonNumber = backup.seasonNumber, episodeNumber = backup.episodeNumber
                ).takeUnless { keep && (providerId to backup.streamId) in storedOverrides }
            }
        )
        // A rule is upserted unless KEEP_EXISTING finds one for the same provider and category.
        classificationRules.forEach { backup ->
            val providerId = providerIds[backup.providerId]
            if (providerId == null) {
                unresolved += "M3U classification rule: ${backup.categoryName}"
            } else if (!keep || (providerId to backup.categoryId) !in storedRules) {
                m3uClassificationDao.upsertRule(M3uClassificationRuleEntity(providerId = providerId, categoryId = backup.categoryId, categoryName = backup.categoryName, target = backup.target))
            }
        }
        return unresolved
    }

    /** A reminder whose program has started is dropped; one already set here is kept with KEEP_EXISTING. */
    private suspend fun restoreProgramReminders(
        reminders: List<ProgramReminderBackup>,
        storedProviders: List<LegacyProvider>,
        conflictStrategy: BackupConflictStrategy
    ): List<String> = reminders.mapNotNull { reminder ->
        val provider = storedProviders.findUnambiguousPortableProvider(reminder.provider)
            ?: return@mapNotNull reminder.provider.unresolvedLabel("Program reminder")
        // A reminder whose program has already started is dropped without an unresolved label.
        if (reminder.startTime <= System.currentTimeMillis()) return@mapNotNull null
        val scheduled = reminderManager.isReminderScheduled(provider.id, reminder.channelId, reminder.programTitle, reminder.startTime)
        // Scheduled when none exists for this provider, channel, title and start, or always with
        // REPLACE_EXISTING.
        if (!scheduled || conflictStrategy == BackupConflictStrategy.REPLACE_EXISTING) {
            reminderManager.scheduleReminder(
                provider.id,
                reminder.channelId,
                reminder.channelName,
                Program(channelId = reminder.channelId, providerId = provider.id, title = reminder.programTitle, startTime = reminder.startTime, endTime = reminder.endTime)
            )
        }
        null
    }

    /**
     * The custom groups, favourites (in their groups), protected categories and scheduled
     * recordings. Favourites and protected categories point at catalog rows: those whose provider
     * has not synced yet stay unresolved and wait for its sync (resumePendingRestore).
     */
    private suspend fun restoreSavedLibrary(
        backupData: BackupData,
        storedProviders: List<LegacyProvider>,
        conflictStrategy: BackupConflictStrategy
    ): List<String> {
        // Only catalog-bound failures save a pending restore; unresolved recordings below do not.
        val unresolved = restoreCatalogLibrary(backupData, storedProviders, conflictStrategy).toMutableList()
        if (unresolved.isNotEmpty()) keepPendingRestore(backupData, conflictStrategy)
        // Backed-up recordings are compared with the recordings currently in SCHEDULED status.
        backupData.scheduledRecordings?.let { recordings ->
            val summary = importScheduledRecordingBackups(
                recordings.normalizedRecurringBackups(),
                storedProviders,
                recordingManager.observeRecordingItems().first().filter { it.status == RecordingStatus.SCHEDULED }.toMutableList(),
                conflictStrategy,
                recordingManager
            )
            // Only missing providers and failures count as unresolved; expired or kept recordings
            // are not reported.
            unresolved += summary.outcomes
                .filter { it.disposition == RecordingScheduleImportDisposition.SKIPPED_MISSING_PROVIDER || it.disposition == RecordingScheduleImportDisposition.FAILED }
                .map { "Scheduled recording ${it.programTitle ?: it.channelName}" }
        }
        return unresolved
    }

    private suspend fun restoreCatalogLibrary(
        backupData: BackupData,
        storedProviders: List<LegacyProvider>,
        conflictStrategy: BackupConflictStrategy
    ): List<String> {
        // Shared by the custom group, favourite, protected category and manual EPG passes below.
        val unresolved = mutableListOf<String>()
        // Caches each group's id by provider, name and type, so a group just inserted is reused
        // and not inserted twice.
        val groupIds = mutableMapOf<SavedGroupConflictKey, Long>()
        // Finds an existing group by exact name or inserts one at the given position; null when
        // the provider cannot be matched.
        suspend fun groupId(reference: PortableVirtualGroupReference, position: Int): Long? {
            val provider = storedProviders.findUnambiguousPortableProvider(reference.provider) ?: return null
            val key = SavedGroupConflictKey(provider.id, reference.name, reference.contentType)
            return groupIds[key] ?: (
                virtualGroupDao.getByProviders(listOf(provider.id), reference.contentType).first().firstOrNull { it.name == reference.name }?.id
                    ?: virtualGroupDao.insert(VirtualGroupEntity(providerId = provider.id, name = reference.name, contentType = reference.contentType, position = position, createdAt = System.currentTimeMillis()))
                ).also { groupIds[key] = it }
        }
        // Custom groups run first so groups are created at their backed-up positions; a group seen
        // only through a favourite is created at position 0.
        backupData.customGroups?.forEach { backup ->
            if (groupId(backup.group, backup.position) == null) unresolved += backup.group.unresolvedLabel("Custom group")
        }
        // Keys of the stored favourites, with ids as text; each insert below adds its key, so one
        // backup cannot add the same favourite twice.
        val storedFavorites = favoriteDao.getByProviders(storedProviders.map { it.id }).first()
            .mapTo(HashSet()) { SavedFavoriteConflictKey(it.providerId, it.contentType, it.contentId.toString(), it.groupId?.toString()) }
        backupData.favorites?.forEach { backup ->
            val content = backup.content
            val provider = storedProviders.findUnambiguousPortableProvider(content.provider)
            val contentId = provider?.let { resolvePortableContentLocalId(it.id, content) }
            if (provider == null || contentId == null) {
                unresolved += "Favorite ${content.fallbackTitle ?: content.remoteContentId}"
                return@forEach
            }
            // A group that cannot be resolved leaves the favourite without a group rather than
            // unresolved.
            val groupId = backup.group?.let { groupId(it, 0) }
            val key = SavedFavoriteConflictKey(provider.id, content.contentType, contentId.toString(), groupId?.toString())
            // The same favourite in the same group is one entry whichever the strategy.
            if (!storedFavorites.add(key)) return@forEach
            favoriteDao.insert(
                FavoriteEntity(
                    providerId = provider.id,
                    contentId = contentId,
                    contentType = content.contentType,
                    groupId = groupId,
                    position = backup.position,
                    remoteContentId = content.remoteContentId,
                    addedAt = System.currentTimeMillis()
                )
            )
        }
        // Entries without a portable category reference are passed over without a label.
        backupData.protectedCategories?.forEach { backup ->
            val reference = backup.category ?: return@forEach
            val provider = storedProviders.findUnambiguousPortableProvider(reference.provider)
            val categories = provider?.let { categoryDao.getByProviderAndTypeSync(it.id, reference.type.name).map { entity -> entity.toDomain() } }.orEmpty()
            // An empty catalog gives null here, which stops resolvePortableCategoryId from
            // returning the backup's remote id unchecked, so the category stays unresolved until a
            // sync.
            val categoryId = categories.takeIf { it.isNotEmpty() }?.resolvePortableCategoryId(reference)
            if (provider == null || categoryId == null) {
                unresolved += reference.unresolvedLabel("Protected category")
                return@forEach
            }
            categoryDao.setUserProtected(provider.id, categoryId, reference.type.name, true)
        }
        // Manual EPG mappings are tried again here so resumePendingRestore retries them; during an
        // import they were already tried once.
        backupData.manualEpgMappings?.let { unresolved += restoreManualEpgMappings(it, emptyList(), storedProviders, conflictStrategy) }
        return unresolved
    }

    /** The local id of the channel, film or series that the reference names in the provider's catalog. */
    private suspend fun resolvePortableContentLocalId(providerId: Long, content: PortableContentReference): Long? {
        // A remote id that is not a number gives null for every type.
        val remoteId = content.remoteContentId.toLongOrNull()
        return when (content.contentType) {
            // Live content is matched by stream id across the provider's whole channel list; films
            // and series are looked up by id. Each needs exactly one row, and episodes never
            // resolve.
            ContentType.LIVE -> channelDao.getByProviderSync(providerId).filter { it.streamId == remoteId }.singleOrNull()?.id
            ContentType.MOVIE, ContentType.VOD -> remoteId?.let { movieDao.getByStreamIds(providerId, listOf(it)).singleOrNull()?.id }
            ContentType.SERIES -> remoteId?.let { seriesDao.getBySeriesIds(providerId, listOf(it)).singleOrNull()?.id }
            ContentType.SERIES_EPISODE -> null
        }
    }

    /**
     * After a provider's sync, the restore's sections that waited for catalog rows are tried
     * again; what still finds no row waits for the next sync.
     */
    override suspend fun resumePendingRestore() = withContext(Dispatchers.IO) {
        // Nothing to do when no restore is pending.
        val file = pendingRestoreFile.takeIf { it.isFile } ?: return@withContext
        // An unreadable or unparsable pending file is deleted rather than retried.
        val pending = runCatching { file.bufferedReader().use { gson.fromJson(it, PendingRestore::class.java) } }.getOrNull()
        if (pending == null) {
            file.delete()
            return@withContext
        }
        // Uses the providers stored now and the strategy saved with the pending restore; favourite
        // deduplication keeps entries already restored from being added again.
        val unresolved = restoreCatalogLibrary(pending.backup, loadStoredProviders(), pending.conflictStrategy)
        // The file is kept while anything remains unresolved, so the next call retries it in full.
        if (unresolved.isEmpty()) file.delete()
    }

    /** Keeps the catalog-bound sections of a restore for resumePendingRestore when some found no row yet. */
    private fun keepPendingRestore(backupData: BackupData, conflictStrategy: BackupConflictStrategy) {
        // Only the four catalog-bound sections are copied into the pending backup.
        val pending = BackupData(
            version = backupData.version,
            manualEpgMappings = backupData.manualEpgMappings,
            favorites = backupData.favorites,
            customGroups = backupData.customGroups,
            protectedCategories = backupData.protectedCategories
        )
        // Creates the backup directory if needed and overwrites any earlier pending file.
        pendingRestoreFile.also { it.parentFile?.mkdirs() }.bufferedWriter().use { gson.toJson(PendingRestore(pending, conflictStrategy), it) }
    }

    /**
     * The form in which the pending restore is written to and read from its file with Gson.
     */
    private data class PendingRestore(val backup: BackupData, val conflictStrategy: BackupConflictStrategy)

    /**
     * Writes the history entries under the ids their providers are stored with now, and under
     * the rows that their provider's ids (remoteContentId, and an episode's remoteSeriesId) name
     * in this catalog where it holds them; an entry whose provider is not stored is unresolved,
     * and one already watched here is kept with KEEP_EXISTING.
     */
    private suspend fun restorePlaybackHistory(
        entries: List<PlaybackHistory>,
        storedProviders: List<LegacyProvider>,
        backupProviders: List<LegacyProvider>,
        conflictStrategy: BackupConflictStrategy
    ): List<String> {
        /**
         * A history entry is restored only when its backup provider maps to a stored one.
         */
        val providerIds = resolveProviderIdMap(storedProviders, backupProviders)
        return entries.mapNotNull { entry ->
            val providerId = providerIds[entry.providerId] ?: return@mapNotNull "Playback history: ${entry.title}"
            // The series id is replaced when the remote series id names exactly one series in this
            // catalog.
            val series = entry.remoteSeriesId?.toLongOrNull()?.let { seriesDao.getBySeriesIds(providerId, listOf(it)).singleOrNull() }
            // An episode resolves to no row and keeps its id: it is watched under the provider's episode id.
            val contentId = entry.remoteContentId?.let { remote ->
                resolvePortableContentLocalId(providerId, PortableContentReference(storedProviders.first { it.id == providerId }.toBackupProviderReference(), entry.contentType, remote))
            } ?: entry.contentId
            // The stored entry for the same provider, type and content is looked up first.
            val existing = playbackHistoryDao.get(providerId, entry.contentType, contentId)
            // The stored row's id is reused, so writing the entry updates that row instead of
            // adding a second one.
            if (existing == null || conflictStrategy != BackupConflictStrategy.KEEP_EXISTING) {
                playbackHistoryDao.insertOrUpdate(entry.copy(id = existing?.id ?: 0L, providerId = providerId, contentId = contentId, seriesId = series?.id ?: entry.seriesId).toEntity())
            }
            null
        }
    }

    /**
     * Order matters: providers are stored and reloaded before every other section, EPG sources
     * come before their assignments, and the saved library and history run last against the
     * reloaded providers.
     */
    private suspend fun restoreRoomBackedSections(
        importProviders: Boolean,
        backupData: BackupData,
        skippedSections: MutableList<String>,
        plan: BackupImportPlan,
        unresolvedReferences: MutableList<String>,
        storedProviders: Ref.ObjectRef<List<LegacyProvider>>,
        importedSections: MutableList<String>
    ) {
        if (importProviders) {
            val backupProviders = backupData.providers
            // Without a providers section the other sections still run against the providers
            // already stored.
            if (backupProviders == null) {
                skippedSections += "Providers"
            } else {
                // Each backup provider is matched only against stored providers of the same type.
                backupProviders.forEach { provider ->
                    val typeCandidates = storedProviders.element.filter { it.type == provider.type }
                    val exactCredentialsMatch = typeCandidates.findMatchingProvider(
                        provider.serverUrl,
                        provider.username,
                        provider.stalkerMacAddress
                    )
                    if (exactCredentialsMatch != null && plan.conflictStrategy == BackupConflictStrategy.KEEP_EXISTING) {
                        return@forEach
                    }

                    // An id of 0 makes the insert below create a new row.
                    val existingId = exactCredentialsMatch?.id ?: 0L
                    // Backups before version 9 get the on-demand catalog mode; before version 10
                    // the protocol settings get defaults and the profile ids come from the legacy
                    // preset, with revision 1. A version 9 file thus keeps its catalog mode but
                    // not its protocol settings.
                    val restoredLensPolicy = if (backupData.version >= 9) {
                        provider.stalkerCatalogMode
                    } else {
                        StalkerCatalogMode.ON_DEMAND
                    }
                    val restoredProtocolPreference = if (backupData.version >= 10) {
                        provider.stalkerProtocolPreference
                    } else {
                        StalkerProtocolPreference.AUTO
                    }
                    val restoredRequestedProfileId = if (backupData.version >= 10) {
                        provider.stalkerRequestedProfileId
                    } else {
                        StalkerCompatibilityRegistry.idForLegacyPreset(provider.stalkerMagPreset)
                    }
                    val restoredLearnedProfileId = if (backupData.version >= 10) {
                        provider.stalkerLearnedProfileId
                    } else {
                        StalkerCompatibilityRegistry.idForLegacyPreset(provider.stalkerMagPreset)
                    }
                    val restoredProfileRevision = if (backupData.version >= 10) {
                        provider.stalkerProfileRevision
                    } else {
                        1
                    }
                    val restoredProfileVerification = if (backupData.version >= 10) {
                        provider.stalkerProfileVerification
                    } else {
                        StalkerProfileVerification.VERIFIED
                    }
                    val restoredProtocolFamily = if (backupData.version >= 10) {
                        provider.stalkerProtocolFamily
                    } else {
                        StalkerProtocolFamily.CLASSIC_MAG
                    }
                    // Whatever the version, transport mode, bootstrap recipe, capability summary,
                    // time zones and expected offset are reset.
                    val restoredBootstrapRecipe = StalkerBootstrapRecipe.GENERIC_SAFE
                    val providerForStorage = provider.copy(
                        id = existingId,
                        stalkerCatalogMode = restoredLensPolicy,
                        stalkerProtocolPreference = restoredProtocolPreference,
                        stalkerTransportMode = StalkerTransportMode.AUTO_STRICT,
                        stalkerRequestedProfileId = restoredRequestedProfileId,
                        stalkerLearnedProfileId = restoredLearnedProfileId,
                        stalkerProfileRevision = restoredProfileRevision,
                        stalkerProfileVerification = restoredProfileVerification,
                        stalkerProtocolFamily = restoredProtocolFamily,
                        stalkerBootstrapRecipe = restoredBootstrapRecipe,
                        stalkerLastCapabilitySummary = null,
                        stalkerLastEffectiveTimeZoneId = "",
                        stalkerFallbackTimeZoneId = "",
                        stalkerLastExpectedOffsetMs = 0L,
                        isActive = if (provider.type == ProviderType.STALKER_PORTAL && provider.serverUrl.startsWith("http://", ignoreCase = true)) false else provider.isActive,
                        status = if (provider.type == ProviderType.STALKER_PORTAL && provider.serverUrl.startsWith("http://", ignoreCase = true)) ProviderStatus.PARTIAL else provider.status
                    )

                    val secureEntity = providerForStorage.toSecureEntityForBackup(credentialCrypto)
                    // A new provider gets the id returned by the insert; an updated one keeps its
                    // matched id.
                    val persistedId = if (exactCredentialsMatch == null) {
                        providerDao.insert(secureEntity)
                    } else {
                        providerDao.update(secureEntity)
                        exactCredentialsMatch.id
                    }
                    val storedProvider = providerForStorage.copy(id = persistedId)
                    persistRestoredProvider(persistedId, storedProvider)
                }

                // Reloaded so every later section matches against the ids just stored.
                storedProviders.element = loadStoredProviders()
                // The backup's active provider id is mapped to its stored id before being set
                // active.
                backupData.preferences?.get("lastActiveProviderId")?.toLongOrNull()?.let { oldId ->
                    resolveProviderIdMap(storedProviders.element, backupProviders)[oldId]?.let { newId ->
                        providerDao.setActive(newId)
                    }
                }
                // Profiles are restored after the providers so their members can be matched.
                backupData.combinedM3uProfiles?.let { profiles ->
                    unresolvedReferences += restoreCombinedM3uProfiles(
                        profiles = profiles,
                        activeLiveSource = backupData.activeLiveSource,
                        storedProviders = storedProviders.element,
                        conflictStrategy = plan.conflictStrategy
                    )
                }
                importedSections += "Providers"
                if (backupData.combinedM3uProfiles != null) {
                    importedSections += "Combined M3U Profiles"
                }
            }

            backupData.epgSources?.let { sources ->
                val dao = epgSourceDao
                if (dao == null) {
                    skippedSections += "EPG Sources"
                } else {
                    sources.forEach { source ->
                        val existing = dao.getByUrl(source.url)
                        if (existing != null && plan.conflictStrategy == BackupConflictStrategy.KEEP_EXISTING) {
                            return@forEach
                        }

                        // Refresh timestamps, the last error, etag and last-modified are cleared,
                        // so a restored source carries none of the earlier fetch state.
                        val entity = source.copy(
                            id = existing?.id ?: 0L,
                            lastRefreshAt = 0L,
                            lastSuccessAt = 0L,
                            lastError = null,
                            etag = null,
                            lastModified = null
                        ).toEntity()
                        if (existing == null) {
                            dao.insert(entity)
                        } else {
                            dao.update(entity)
                        }
                    }
                    importedSections += "EPG Sources"
                }
            }
            backupData.providerEpgAssignments?.let { assignments ->
                unresolvedReferences += restoreProviderEpgAssignments(
                    assignments = assignments,
                    backupProviders = backupData.providers.orEmpty(),
                    storedProviders = storedProviders.element,
                    conflictStrategy = plan.conflictStrategy
                )
                importedSections += "Provider EPG Assignments"
            }

            backupData.manualEpgMappings?.let { mappings ->
                unresolvedReferences += restoreManualEpgMappings(
                    mappings = mappings,
                    backupProviders = backupData.providers.orEmpty(),
                    storedProviders = storedProviders.element,
                    conflictStrategy = plan.conflictStrategy
                )
                importedSections += "Manual EPG Mappings"
            }

            val m3uClassificationOverrides = backupData.m3uClassificationOverrides
            val m3uClassificationRules = backupData.m3uClassificationRules
            // When overrides exist, rules are restored with them; rules alone are restored with no
            // overrides.
            when {
                m3uClassificationOverrides != null -> {
                    unresolvedReferences += restoreM3uClassification(
                        overrides = m3uClassificationOverrides,
                        classificationRules = m3uClassificationRules.orEmpty(),
                        backupProviders = backupData.providers.orEmpty(),
                        storedProviders = storedProviders.element,
                        conflictStrategy = plan.conflictStrategy
                    )
                    importedSections += "M3U Classification"
                }

                m3uClassificationRules != null -> {
                    unresolvedReferences += restoreM3uClassification(
                        overrides = emptyList(),
                        classificationRules = m3uClassificationRules,
                        backupProviders = backupData.providers.orEmpty(),
                        storedProviders = storedProviders.element,
                        conflictStrategy = plan.conflictStrategy
                    )
                    importedSections += "M3U Classification"
                }
            }

            backupData.programReminders?.let { reminders ->
                unresolvedReferences += restoreProgramReminders(
                    reminders = reminders,
                    storedProviders = storedProviders.element,
                    conflictStrategy = plan.conflictStrategy
                )
                importedSections += "Program Reminders"
            }
        } else {
            // Each section the backup holds is reported as skipped; EPG sources only when the list
            // is non-empty.
            skippedSections += "Providers"
            if (backupData.combinedM3uProfiles != null) {
                skippedSections += "Combined M3U Profiles"
            }
            if (backupData.epgSources?.isNotEmpty() == true) {
                skippedSections += "EPG Sources"
            }
            if (backupData.providerEpgAssignments != null) {
                skippedSections += "Provider EPG Assignments"
            }
            if (backupData.manualEpgMappings != null) {
                skippedSections += "Manual EPG Mappings"
            }
            if (backupData.m3uClassificationOverrides != null || backupData.m3uClassificationRules != null) {
                skippedSections += "M3U Classification"
            }
            if (backupData.programReminders != null) {
                skippedSections += "Program Reminders"
            }
        }

        // The saved library and playback history are restored only when the plan asks for them,
        // after all provider-linked sections.
        if (plan.importSavedLibrary) {
            unresolvedReferences += restoreSavedLibrary(
                backupData = backupData,
                storedProviders = storedProviders.element,
                conflictStrategy = plan.conflictStrategy
            )
            importedSections += "Saved Library"
        } else {
            skippedSections += "Saved Library"
        }

        if (plan.importPlaybackHistory) {
            val playbackHistory = backupData.playbackHistory
            if (playbackHistory != null) {
                unresolvedReferences += restorePlaybackHistory(
                    entries = playbackHistory,
                    storedProviders = storedProviders.element,
                    backupProviders = backupData.providers.orEmpty(),
                    conflictStrategy = plan.conflictStrategy
                )
                importedSections += "Playback History"
            } else {
                skippedSections += "Playback History"
            }
        } else {
            skippedSections += "Playback History"
        }
    }


    /**
     * A file URI is written directly, creating parent directories; any other URI opens through the
     * ContentResolver in "wt" mode, which truncates an existing document. requireNotNull failures
     * become Result.error through the caller's runCatching.
     */
    private fun openOutput(uriString: String): OutputStream {
        val uri = Uri.parse(uriString)
        return if (uri.scheme == FILE_URI_SCHEME) {
            File(requireNotNull(uri.path)).also { it.parentFile?.mkdirs() }.outputStream()
        } else {
            requireNotNull(context.contentResolver.openOutputStream(uri, "wt")) { "Cannot write $uriString" }
        }
    }

    /**
     * Reads file URIs directly and any other URI through the ContentResolver; a null stream throws
     * with the URI in the message.
     */
    private fun openInput(uriString: String): InputStream {
        val uri = Uri.parse(uriString)
        return if (uri.scheme == FILE_URI_SCHEME) {
            File(requireNotNull(uri.path)).inputStream()
        } else {
            requireNotNull(context.contentResolver.openInputStream(uri)) { "Cannot read $uriString" }
        }
    }
}
