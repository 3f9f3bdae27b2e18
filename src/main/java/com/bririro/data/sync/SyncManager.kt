/*
 * Coordinates provider syncs end to end. syncProvider runs the full plan through SyncCoordinator,
 * while syncSection and syncProviderEpg rerun one section or the guide. Each writes its outcome to
 * the provider row, the sync metadata or the index job table. Per-provider state lives in memory:
 * syncStates for the UI flows, epgSyncModes for guide scheduling, and one Mutex per provider for
 * Stalker summaries. A shared two-permit semaphore limits Stalker page fetches. Warnings are
 * stored as newline-separated lines in lastSyncError, which later section and guide runs prune or
 * extend.
 */
package com.bririro.data.sync

import android.content.Context
import android.util.Log
import com.bririro.data.local.dao.CategoryDao
import com.bririro.data.local.dao.MovieCategoryHydrationDao
import com.bririro.data.local.dao.MovieDao
import com.bririro.data.local.dao.ProgramDao
import com.bririro.data.local.dao.ProviderDao
import com.bririro.data.local.dao.SeriesCategoryHydrationDao
import com.bririro.data.local.dao.SeriesDao
import com.bririro.data.local.dao.StalkerIndexJobDao
import com.bririro.data.local.dao.SyncMetadataDao
import com.bririro.data.local.dao.XtreamContentIndexDao
import com.bririro.data.local.dao.XtreamIndexJobDao
import com.bririro.data.local.entity.SyncMetadataEntity
import com.bririro.data.local.entity.XtreamIndexJobEntity
import com.bririro.data.manager.PendingBackupRestoreCoordinator
import com.bririro.data.mapper.toDomain
import com.bririro.data.parser.M3uParser
import com.bririro.data.provider.TypedProviderClientFactory
import com.bririro.data.remote.jellyfin.JellyfinProvider
import com.bririro.data.remote.jellyfin.JellyfinSession
import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.data.remote.stalker.StalkerRequestCoordinator
import com.bririro.data.remote.xtream.XtreamApiService
import com.bririro.data.remote.xtream.XtreamProvider
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.JellyfinConfig
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.ProviderEpgSyncMode
import com.bririro.domain.model.ProviderStatus
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.Result
import com.bririro.domain.model.StalkerConfig
import com.bririro.domain.model.SyncState
import com.bririro.domain.model.XtreamConfig
import com.bririro.domain.repository.ProviderSnapshotRepository
import com.bririro.domain.sync.Section
import com.bririro.domain.provider.CapabilityResolution
import com.bririro.domain.sync.SyncProgress
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

private const val SYNC_MANAGER_TAG = "SyncManager"
/**
 * Sanitized messages are cut to this many characters.
 */
private const val MAX_SANITIZED_MESSAGE_LENGTH = 300
/**
 * This is the permit count of stalkerFetchPermit; a third fetch waits until one of the first two
 * finishes.
 */
private const val STALKER_FETCH_PERMITS = 2

/**
 * Brings a provider's catalog and guide into the database: one sync at a time per provider,
 * progress to the caller and the progress bus, and the outcome stored on the provider (status,
 * last sync time, sync metadata).
 */
@Singleton
class SyncManager @Inject constructor(
    @param:ApplicationContext context: Context,
    private val clientFactory: TypedProviderClientFactory,
    internal val providerSnapshotRepository: ProviderSnapshotRepository,
    private val okHttpClient: OkHttpClient,
    m3uParser: M3uParser,
    val providerDao: ProviderDao,
    val categoryDao: CategoryDao,
    val movieDao: MovieDao,
    val seriesDao: SeriesDao,
    val programDao: ProgramDao,
    val xtreamIndexJobDao: XtreamIndexJobDao,
    val xtreamContentIndexDao: XtreamContentIndexDao,
    private val syncMetadataDao: SyncMetadataDao,
    val stalkerIndexJobStore: StalkerIndexJobDao,
    movieCategoryHydrationDao: MovieCategoryHydrationDao,
    seriesCategoryHydrationDao: SeriesCategoryHydrationDao,
    internal val xtreamApiService: XtreamApiService,
    val preferencesRepository: PreferencesRepository,
    val catalogStore: SyncCatalogStore,
    private val syncProgressBus: SyncProgressBus,
    val providerWorkflowCommitFence: ProviderWorkflowCommitFence,
    private val workScheduler: ProviderSyncWorkScheduler,
    val epgSyncExecutor: ProviderEpgSyncExecutor,
    pendingBackupRestoreCoordinator: PendingBackupRestoreCoordinator
) {
    val pendingBackupRestoreCoordinator: PendingBackupRestoreCoordinator? = pendingBackupRestoreCoordinator

    /**
     * The importer reports through progress, so its messages are logged and passed on to the
     * caller's callback.
     */
    internal val m3uImporter = SyncManagerM3uImporter(context, okHttpClient, m3uParser, ::progress)

    /**
     * The client is read from the factory on each access and is not cached here.
     */
    internal val jellyfinClient: JellyfinProvider get() = clientFactory.jellyfin

    internal val xtreamSupport = SyncManagerXtreamSupport()

    internal val stalkerRequestCoordinator = StalkerRequestCoordinator()

    /**
     * Category pages of the Stalker index are fetched at most this many at once across providers.
     */
    internal val stalkerFetchPermit = Semaphore(STALKER_FETCH_PERMITS)

    /**
     * Each provider id gets its own Mutex, created on first use and kept here, so different
     * providers never block each other. A kotlinx Mutex is not reentrant, so a block must not take
     * the same provider's lock again.
     */
    private val stalkerSummaryLocks = ConcurrentHashMap<Long, Mutex>()

    internal val stalkerIndexCheckpointStore = StalkerIndexCheckpointStore(movieCategoryHydrationDao, seriesCategoryHydrationDao)

    internal val stalkerIncrementalIndexExecutor = StalkerIncrementalIndexExecutor(SyncManagerStalkerIndexOperations(this), stalkerIndexCheckpointStore)

    /**
     * visibleCategories chains two filters: the categories visible at all, then those visible to
     * the given source. scheduleIndex queues a Stalker run with no section and no force, and the
     * guide is queued only when the recorded mode is BACKGROUND.
     */
    internal val stalkerIndexContinuationCoordinator = StalkerIndexContinuationCoordinator(
        persistedCategories = { providerId, type -> categoryDao.getByProviderAndTypeSync(providerId, type.name) },
        hydrationSnapshot = stalkerIndexCheckpointStore::getHydrationSnapshot,
        visibleCategories = { providerId, type, categories, source ->
            visibleStalkerIndexCategories(type, allVisibleStalkerIndexCategories(providerId, type, categories), source)
        },
        sectionJob = { providerId, type -> xtreamIndexJobDao.get(providerId, type.name) },
        scheduleIndex = { providerId -> scheduleStalkerIndexSync(providerId, null, false) },
        scheduleBackgroundEpg = { provider ->
            if (epgSyncModes[provider.id] == ProviderEpgSyncMode.BACKGROUND) workScheduler.scheduleBackgroundEpg(provider.id)
        }
    )

    internal val catalogIndexJobStore = CatalogIndexJobStore(this)

    internal val xtreamCatalogSectionExecutor = XtreamCatalogSectionExecutor(this)

    internal val syncStatusPublicationCoordinator = SyncStatusPublicationCoordinator(this)

    /**
     * The full-sync plan is assembled once here and reused by every syncProvider call.
     */
    internal val syncCoordinator = SyncCoordinator(CatalogSyncPlanAssembler(SyncManagerCatalogSyncPlanDelegate(this)).create())

    /**
     * Only providers syncing right now have an entry; syncProvider adds Syncing and removes it in
     * its finally block.
     */
    private val syncStates = MutableStateFlow<Map<Long, SyncState>>(emptyMap())
    /**
     * An entry is set only when syncProvider is given a mode; an absent entry counts as UPFRONT in
     * shouldSyncEpgUpfront and as not BACKGROUND everywhere else.
     */
    private val epgSyncModes = ConcurrentHashMap<Long, ProviderEpgSyncMode>()

    /**
     * A provider without an entry reads as Idle, and distinctUntilChanged keeps changes for other
     * providers from re-emitting the same state.
     */
    fun syncStateForProvider(providerId: Long): Flow<SyncState>? =
        syncStates.map { it[providerId] ?: SyncState.Idle }.distinctUntilChanged()

    /**
     * Syncs one provider. A failure (server down, credentials refused) is stored as the provider's
     * ERROR status with its message in the sync metadata; the next sync starts over.
     */
    internal suspend fun syncProvider(
        providerId: Long,
        force: Boolean = false,
        epgSyncMode: ProviderEpgSyncMode? = null,
        onProgress: (String) -> Unit = {}
    ): Result<SyncOutcome> {
        val provider = loadCompatibilityProvider(providerId) ?: return Result.error("Provider $providerId not found")
        // The mode is stored before the sync runs, so plan steps calling shouldSyncEpgUpfront see
        // it, and it stays for later guide scheduling.
        epgSyncMode?.let { epgSyncModes[providerId] = it }
        syncStates.update { it + (providerId to SyncState.Syncing) }
        return try {
            // This early return sits inside try, so finally still clears the Syncing entry and the
            // progress bus.
            val snapshot = providerSnapshotRepository.getSnapshot(providerId) ?: return Result.error("Provider $providerId not found")
            // orThrow turns a restricted, unsupported or misconfigured capability into an
            // IllegalStateException, which the catch below records as ERROR.
            val outcome = syncCoordinator.syncFull(FullProviderSyncRequest(snapshot, force, onProgress, false, false, false) {}).orThrow()
            // The fence is checked before anything is written; if it throws anything but a
            // cancellation, the provider ends as ERROR and no sync time is stored.
            providerWorkflowCommitFence.assertCanCommit(providerId)
            // A partial activation keeps the previous sync time, so only full runs update the
            // provider's last sync.
            if (!outcome.requiresPartialActivation) {
                providerDao.updateSyncTime(providerId, System.currentTimeMillis())
            }
            updateProviderStatus(providerId, if (outcome.requiresPartialActivation) ProviderStatus.PARTIAL else ProviderStatus.ACTIVE)
            // The warnings of the sections that failed are kept, one a line, for settings to show with their retry.
            if (outcome.warnings.isNotEmpty()) {
                updateSyncStatusMetadata(providerId, "PARTIAL", outcome.warnings.joinToString("\n"))
            } else {
                // With no warnings, a partial activation gives PARTIAL and a full run gives
                // SUCCESS; either way the stored error is cleared.
                updateSyncStatusMetadata(providerId, if (outcome.requiresPartialActivation) "PARTIAL" else "SUCCESS")
            }
            // Background guide work is queued only after the catalog outcome is stored.
            if (epgSyncModes[providerId] == ProviderEpgSyncMode.BACKGROUND) {
                workScheduler.scheduleBackgroundEpg(providerId)
            }
            Result.success(outcome)
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown without being recorded, so a cancelled sync never marks the
            // provider ERROR.
            throw cancelled
        } catch (failure: Throwable) {
            val message = sanitizeThrowableMessage(failure)
            Log.w(SYNC_MANAGER_TAG, "Sync failed for provider $providerId: $message", failure)
            updateProviderStatus(providerId, ProviderStatus.ERROR)
            updateSyncStatusMetadata(providerId, "ERROR", message)
            Result.error(message, failure)
        } finally {
            // This runs after success, failure, cancellation and the early returns alike.
            syncStates.update { it - providerId }
            syncProgressBus.clear()
        }
    }

    /**
     * One catalog section (live TV, movies or series) of a provider, as the index workers run it.
     */
    internal suspend fun syncSection(providerId: Long, type: ContentType, force: Boolean): Result<SyncOutcome> {
        val provider = loadCompatibilityProvider(providerId) ?: return Result.error("Provider $providerId not found")
        val now = System.currentTimeMillis()
        // The job is marked RUNNING before any work starts, and now is reused as the attempt time
        // in every later write of this run.
        upsertXtreamIndexJob(providerId, type.name, "RUNNING", now, lastAttemptAt = now)
        return try {
            // The Xtream index writes its own job row with the counts it indexed.
            if (provider.type == ProviderType.XTREAM_CODES && type != ContentType.LIVE) {
                // This returns from inside try, so a failure in the Xtream index also reaches the
                // catch and gets a failure state.
                return Result.success(runXtreamIncrementalIndex(provider, type, force))
                    .also { clearSectionWarnings(providerId, if (type == ContentType.SERIES) "Series" else "Movies") }
            }
            val snapshot = providerSnapshotRepository.getSnapshot(providerId) ?: return Result.error("Provider $providerId not found")
            // Any type other than LIVE and SERIES is repaired as MOVIES.
            val section = when (type) {
                ContentType.LIVE -> SyncRepairSection.LIVE
                ContentType.SERIES -> SyncRepairSection.SERIES
                else -> SyncRepairSection.MOVIES
            }
            val outcome = retrySectionResult(snapshot, section, XtreamLiveSyncReason.REPAIR) {}.orThrow()
            // The section's rows as stored, the count settings shows beside the job.
            upsertXtreamIndexJob(
                providerId, type.name, "COMPLETED", System.currentTimeMillis(),
                indexedRows = currentStalkerIndexedRowCount(providerId, type), lastAttemptAt = now
            )
            // Live has no warning label to clear; Series or Movies removes every stored warning
            // line that contains that word, ignoring case.
            if (type != ContentType.LIVE) clearSectionWarnings(providerId, if (type == ContentType.SERIES) "Series" else "Movies")
            Result.success(outcome)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Throwable) {
            // XtreamIndexRecoveryPolicy picks the failure state, and lastError holds the sanitized
            // message.
            upsertXtreamIndexJob(
                providerId, type.name,
                XtreamIndexRecoveryPolicy.failureState(failure),
                System.currentTimeMillis(),
                lastAttemptAt = now, lastError = sanitizeThrowableMessage(failure)
            )
            Result.error(sanitizeThrowableMessage(failure), failure)
        }
    }

    /**
     * The provider's guide alone, for the background EPG mode.
     */
    suspend fun syncProviderEpg(providerId: Long): Result<Unit> {
        val provider = loadCompatibilityProvider(providerId) ?: return Result.error("Provider $providerId not found")
        return try {
            syncProviderGuide(provider) {}
            clearSectionWarnings(providerId, "EPG")
            Result.success(Unit)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Throwable) {
            // Earlier warning lines are kept, the new message is appended and duplicates are
            // dropped; e.g. PARTIAL with one Movies line plus a guide timeout gives PARTIAL with
            // both lines, and an ERROR status stays ERROR.
            val stored = syncMetadataDao.getSync(providerId)
            val earlier = stored?.lastSyncError.orEmpty().lines().filter { it.isNotBlank() }
            val status = if (stored?.lastSyncStatus == "ERROR") "ERROR" else "PARTIAL"
            updateSyncStatusMetadata(providerId, status, (earlier + sanitizeThrowableMessage(failure)).distinct().joinToString("\n"))
            Result.error(sanitizeThrowableMessage(failure), failure)
        }
    }

    /**
     * The flags are the Xtream text settings the caller read; this client decodes text as the
     * server sends it either way.
     */
    suspend fun createXtreamSyncProvider(
        provider: LegacyProvider,
        useTextClassification: Boolean,
        base64TextCompatibility: Boolean
    ): XtreamProvider {
        val config = providerSnapshotRepository.getSnapshot(provider.id)?.configuration as? XtreamConfig
            ?: throw IllegalStateException("Provider ${provider.id} has no Xtream settings")
        return clientFactory.createXtream(provider.id, config)
    }

    /**
     * The Stalker client is built from the provider row's server URL and MAC address.
     */
    fun createStalkerSyncProvider(provider: LegacyProvider): StalkerProvider =
        clientFactory.createStalker(provider.id, StalkerConfig(provider.serverUrl, provider.stalkerMacAddress))

    /**
     * The provider with the connection settings of its stored configuration (the secret decrypted),
     * as the Xtream requests built from it need them.
     */
    internal suspend fun xtreamConnection(provider: LegacyProvider): LegacyProvider {
        // Without an Xtream configuration, the provider is returned unchanged.
        val config = providerSnapshotRepository.getSnapshot(provider.id)?.configuration as? XtreamConfig ?: return provider
        return provider.copy(serverUrl = config.serverUrl, username = config.username, password = config.password)
    }

    internal suspend fun <T> withStalkerFetchPermit(
        provider: LegacyProvider,
        type: ContentType,
        categoryId: Long,
        page: Int,
        block: suspend () -> T
    ): T = stalkerFetchPermit.withPermit {
        // The log line is written only once a permit is held, so it shows fetches as they start
        // rather than as they queue.
        Log.d(SYNC_MANAGER_TAG, "provider ${provider.id}: ${type.name} category $categoryId page $page")
        block()
    }

    /**
     * One summary pass per provider at a time.
     */
    internal suspend fun <T> withStalkerSummaryProviderLock(providerId: Long, block: suspend () -> T): T =
        stalkerSummaryLocks.getOrPut(providerId) { Mutex() }.withLock { block() }

    /**
     * The stored access token's session; the server names its user (/Users/Me).
     */
    internal suspend fun jellyfinSession(provider: LegacyProvider): JellyfinSession {
        val config = providerSnapshotRepository.getSnapshot(provider.id)?.configuration as? JellyfinConfig
            ?: throw IllegalStateException("Provider ${provider.id} has no Jellyfin settings")
        // Surrounding spaces and trailing slashes are dropped so the path is not doubled.
        val base = config.serverUrl.trim().trimEnd('/')
        val request = Request.Builder().url("$base/Users/Me").header("X-Emby-Token", config.accessToken).build()
        // The blocking execute runs on the IO dispatcher, and use closes the response.
        val userId = withContext(Dispatchers.IO) {
            okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("The Jellyfin server refused the stored sign-in: HTTP ${response.code}")
                // An empty body or one without Id makes org.json throw a JSONException, which
                // fails the session just as a refused sign-in does.
                JSONObject(response.body?.string().orEmpty()).getString("Id")
            }
        }
        return JellyfinSession(base, userId, config.accessToken)
    }

    suspend fun loadCompatibilityProvider(providerId: Long): LegacyProvider? = providerDao.getById(providerId)?.toDomain()

    fun progress(providerId: Long, onProgress: ((String) -> Unit)?, message: String) {
        Log.d(SYNC_MANAGER_TAG, "provider $providerId: $message")
        // A null onProgress only logs.
        onProgress?.invoke(message)
    }

    fun emitProviderProgress(providerId: Long, progress: SyncProgress) {
        Log.d(SYNC_MANAGER_TAG, "provider $providerId: ${progress.section} ${progress.current}/${progress.total}")
        syncProgressBus.emit(progress)
    }

    internal fun emitSectionProgress(providerId: Long, section: Section, current: Int, total: Int, label: String, itemsIndexed: Int) =
        emitProviderProgress(providerId, SyncProgress(section, current, total, label, itemsIndexed))

    /**
     * One line, without the URL query (credentials travel there) and not longer than 300 chars.
     */
    fun sanitizeThrowableMessage(error: Throwable?): String {
        // A blank message falls back to the exception's simple class name, and a null error to
        // Unknown error.
        val raw = error?.message?.takeIf { it.isNotBlank() } ?: error?.javaClass?.simpleName ?: "Unknown error"
        // Only the first line is kept; then each question mark and everything after it up to the
        // next whitespace is removed, then the text is cut to 300 chars. E.g. GET /list?u=a&p=b
        // failed becomes GET /list failed.
        return raw.lineSequence().first()
            .replace(Regex("\\?[^\\s]*"), "")
            .take(MAX_SANITIZED_MESSAGE_LENGTH)
    }

    fun fullCatalogFallbackWarning(categoryName: String, throwable: Throwable): String =
        "Category '$categoryName' failed (${sanitizeThrowableMessage(throwable)}); loaded it from the full catalog instead."

    fun categoryFailureWarning(contentLabel: String, categoryRef: String, throwable: Throwable): String =
        "$contentLabel category $categoryRef failed: ${sanitizeThrowableMessage(throwable)}"

    /**
     * A provider that buckled under parallel requests (timeouts, rate limits, server errors) is
     * asked one category at a time from then on.
     */
    fun shouldRememberSequentialPreference(throwable: Throwable): Boolean =
        generateSequence(throwable) { it.cause }.any {
            // The whole cause chain is searched: a socket timeout at any depth matches, as does
            // any message merely containing 429 or 503.
            it is java.net.SocketTimeoutException || it.message?.contains("429") == true || it.message?.contains("503") == true
        }

    fun shouldSyncEpgUpfront(provider: LegacyProvider): Boolean =
        (epgSyncModes[provider.id] ?: ProviderEpgSyncMode.UPFRONT) == ProviderEpgSyncMode.UPFRONT

    suspend fun upsertXtreamIndexJob(
        providerId: Long,
        section: String,
        state: String,
        now: Long,
        totalCategories: Int = 0,
        completedCategories: Int = 0,
        indexedRows: Int = 0,
        failedCategories: Int = 0,
        skippedCategories: Int = 0,
        retryCount: Int = 0,
        lastAttemptAt: Long? = null,
        lastError: String? = null,
        scheduleWorker: Boolean = false,
        nextScheduledAt: Long? = null
    ) {
        // Each call writes a freshly built entity, so counts the caller does not pass are written
        // as 0.
        xtreamIndexJobDao.upsert(
            XtreamIndexJobEntity(
                providerId = providerId,
                section = section,
                state = state,
                totalCategories = totalCategories,
                completedCategories = completedCategories,
                indexedRows = indexedRows,
                lastAttemptAt = lastAttemptAt,
                lastError = lastError,
                updatedAt = now
            )
        )
        // Stalker providers get a Stalker index run for this section, delayed in whole seconds;
        // e.g. nextScheduledAt 90,500 ms after now gives 90, and a past time gives 0.
        if (scheduleWorker && providerDao.getById(providerId)?.type == ProviderType.STALKER_PORTAL) {
            scheduleStalkerIndexSync(providerId, section, false, ((nextScheduledAt ?: now) - now).coerceAtLeast(0L) / 1_000L)
        } else if (scheduleWorker) {
            // For other providers, MOVIE or SERIES gets an index run with the same delay, and any
            // other section name queues the background guide without checking the EPG mode.
            when (section) {
                ContentType.MOVIE.name, ContentType.SERIES.name -> workScheduler.scheduleIndex(
                    providerId,
                    ContentType.valueOf(section),
                    delaySeconds = ((nextScheduledAt ?: now) - now).coerceAtLeast(0L) / 1_000L
                )
                else -> workScheduler.scheduleBackgroundEpg(providerId)
            }
        }
    }

    fun scheduleXtreamIndexSync(providerId: Long, type: ContentType, force: Boolean) =
        workScheduler.scheduleIndex(providerId, type, force = force)

    fun scheduleStalkerIndexSync(
        providerId: Long,
        sectionName: String?,
        forceRefresh: Boolean,
        initialDelayOverrideSeconds: Long? = null,
        recordTrace: Boolean = false
    ) {
        // The trace is logged only when requested; a missing override means no delay.
        if (recordTrace) Log.i(SYNC_MANAGER_TAG, "Stalker index for provider $providerId rescheduled in ${initialDelayOverrideSeconds}s")
        workScheduler.scheduleStalkerIndex(providerId, sectionName, forceRefresh, initialDelayOverrideSeconds ?: 0L)
    }

    fun cancelStalkerIndexSync(providerId: Long) = workScheduler.cancelStalkerIndex(providerId)

    suspend fun updateSyncStatusMetadata(providerId: Long, status: String, error: String? = null) {
        // A missing row is created, and a null error clears any stored warnings.
        val stored = syncMetadataDao.getSync(providerId) ?: SyncMetadataEntity(providerId)
        syncMetadataDao.insertOrUpdate(stored.copy(lastSyncStatus = status, lastSyncError = error))
    }

    /** The last sync's warnings of a section that has now synced go; with none left the sync counts as a success. */
    private suspend fun clearSectionWarnings(providerId: Long, section: String) {
        // This acts only on a PARTIAL row that has text. E.g. with lines Movies category 4 failed
        // and EPG timeout, section Movies leaves only the EPG line and the status stays PARTIAL.
        // When no line is left, the status becomes SUCCESS.
        val stored = syncMetadataDao.getSync(providerId)?.takeIf { it.lastSyncStatus == "PARTIAL" && !it.lastSyncError.isNullOrBlank() } ?: return
        val remaining = stored.lastSyncError.orEmpty().lines().filter { it.isNotBlank() && !it.contains(section, ignoreCase = true) }
        updateSyncStatusMetadata(providerId, if (remaining.isEmpty()) "SUCCESS" else "PARTIAL", remaining.joinToString("\n").ifEmpty { null })
    }

    internal suspend fun markSectionSynced(providerId: Long, type: ContentType, at: Long) {
        val stored = syncMetadataDao.getSync(providerId) ?: SyncMetadataEntity(providerId)
        syncMetadataDao.insertOrUpdate(
            when (type) {
                // LIVE, and any type other than MOVIE and SERIES, updates lastLiveSync.
                ContentType.MOVIE -> stored.copy(lastMovieSync = at)
                ContentType.SERIES -> stored.copy(lastSeriesSync = at)
                else -> stored.copy(lastLiveSync = at)
            }
        )
    }

    private suspend fun updateProviderStatus(providerId: Long, status: ProviderStatus) {
        // Nothing happens when the provider row no longer exists.
        providerDao.getById(providerId)?.let { providerDao.update(it.copy(status = status)) }
    }
}

/**
 * Each non-Available result becomes an IllegalStateException that carries its reason.
 */
private fun <T> CapabilityResolution<T>.orThrow(): T = when (this) {
    is CapabilityResolution.Available -> capability
    is CapabilityResolution.Restricted -> throw IllegalStateException(reason)
    is CapabilityResolution.Unsupported -> throw IllegalStateException(reason)
    is CapabilityResolution.ConfigurationError -> throw IllegalStateException(reason)
}
