/*
 * Indexes an Xtream movie or series section into summary rows one category at a time, and keeps
 * the section's job row current as it goes. XtreamCatalogSectionExecutor first stores the server's
 * categories and marks the job QUEUED. XtreamIncrementalIndexExecutor.run then reads those
 * categories back and fetches each one through timedCategory, which turns a failure into an
 * outcome instead of an exception. Each outcome's items are upserted and the job row is rewritten
 * after every category. When any category fails, a stream of the whole section fills in.
 * SyncManagerXtreamIncrementalIndexOperations binds the executor's operations to SyncManager, and
 * runXtreamIncrementalIndex is the entry point. Coroutine cancellation is always rethrown without
 * writing a failure state.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.XtreamIndexJobEntity
import com.bririro.data.remote.dto.XtreamCategory
import com.bririro.data.remote.xtream.XtreamProvider
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Result
import com.bririro.domain.model.Series
import kotlinx.coroutines.CancellationException

/**
 * One write to an index section's job row.
 */
internal typealias CatalogIndexJobUpdate = XtreamIndexJobUpdate

/**
 * A category's fetch with how long it took; error is set when it failed.
 */
internal data class TimedCategoryOutcome<T>(
    val category: XtreamCategory,
    val items: List<T>,
    val elapsedMs: Long,
    val error: Throwable? = null
)

/**
 * The index sections' job rows.
 */
internal class CatalogIndexJobStore(private val manager: SyncManager) {
    /**
     * Forwards each field of the update by name to the shared job-row upsert.
     */
    suspend fun upsert(update: CatalogIndexJobUpdate) = manager.upsertXtreamIndexJob(
        providerId = update.providerId,
        section = update.section,
        state = update.state,
        now = update.now,
        totalCategories = update.totalCategories,
        completedCategories = update.completedCategories,
        indexedRows = update.indexedRows,
        lastAttemptAt = update.lastAttemptAt,
        lastError = update.lastError
    )

    /**
     * The summary pass runs for a section never indexed or left unfinished; a completed section,
     * or one the server refused for good, waits for a forced run.
     */
    fun shouldRunSummary(job: XtreamIndexJobEntity?): Boolean =
        job == null || job.state !in setOf("COMPLETED", "FAILED_PERMANENT")
}

/**
 * The category shells of a section: its categories stored ahead of their items, and the section
 * queued for the index.
 */
internal class XtreamCatalogSectionExecutor(private val manager: SyncManager) {
    /**
     * Errors from fetching, staging or applying come back inside the returned Result rather than
     * being thrown.
     */
    suspend fun syncCategoryShell(
        provider: LegacyProvider,
        xtreamProvider: XtreamProvider,
        type: ContentType,
        sectionLabel: String,
        sessionId: Long,
        progress: (String) -> Unit
    ): kotlin.Result<Unit> = runCatching {
        manager.progress(provider.id, progress, "Loading $sectionLabel categories...")
        // The server's list order becomes providerOrder, 0 for the first category.
        val categories = when (type) {
            ContentType.SERIES -> xtreamProvider.getSeriesCategories()
            else -> xtreamProvider.getVodCategories()
        }.getOrThrow("${sectionLabel.lowercase()} categories")
        manager.catalogStore.stageCategories(
            provider.id, sessionId,
            categories.mapIndexed { index, category ->
                CategoryEntity(categoryId = category.id, name = category.name, type = type, providerId = provider.id, providerOrder = index, isAdult = category.isAdult)
            }
        )
        // pruneMissing is false, so categories the server no longer lists stay stored. The finally
        // block clears the staging session even when applying fails.
        try {
            manager.catalogStore.applyCategories(provider.id, sessionId, type.name, pruneMissing = false)
        } finally {
            manager.catalogStore.clearSession(provider.id, sessionId)
        }
        // The session id doubles as the row's timestamp and attempt time; run passes its start
        // time here.
        manager.upsertXtreamIndexJob(provider.id, type.name, "QUEUED", sessionId, totalCategories = categories.size, lastAttemptAt = sessionId)
    }
}

/**
 * Indexes one Xtream section category by category into the summary rows, upserting what each
 * category lists; when categories fail, the section's full list fills in.
 */
internal class XtreamIncrementalIndexExecutor(private val operations: XtreamIncrementalIndexOperations) {
    /**
     * Returns the number of rows indexed, or the stored count when the section is skipped.
     */
    suspend fun run(
        provider: LegacyProvider,
        api: XtreamProvider,
        contentType: ContentType,
        force: Boolean,
        onProgress: ((String) -> Unit)?
    ): Int {
        val providerId = provider.id
        val job = operations.getJob(providerId, contentType)
        // Example: a COMPLETED job without force returns its stored indexedRows. A missing job, or
        // a RUNNING or QUEUED one, proceeds.
        if (!force && !operations.shouldRunSummary(job)) {
            operations.log("Xtream ${contentType.name} index of provider $providerId is ${job?.state}; skipped.")
            return job?.indexedRows ?: 0
        }
        // A single start time stamps this run's upserts and job rows and serves as the category
        // session id.
        val now = System.currentTimeMillis()
        try {
            // Refreshes the stored categories before they are read back; a failure here lands in
            // the catch below.
            operations.ensureCategoryShell(provider, api, contentType, now, onProgress)
            // Read from the database, so this also includes categories the server has since
            // dropped.
            val categories = operations.getCategories(providerId, contentType)
            var indexed = 0
            var adultIndexed = 0
            var completed = 0
            var failed = 0
            operations.upsertJob(CatalogIndexJobUpdate(providerId, contentType.name, "RUNNING", now, categories.size, lastAttemptAt = now))
            // Categories are fetched one after another; a failed category is counted and does not
            // stop the loop.
            categories.forEach { category ->
                val outcome = if (contentType == ContentType.SERIES) {
                    operations.fetchSeriesCategory(provider, api, category)
                } else {
                    operations.fetchMovieCategory(provider, api, category)
                }
                if (outcome.error != null) {
                    failed++
                    operations.log("Category ${category.categoryId} failed in ${outcome.elapsedMs} ms: ${operations.sanitize(outcome.error)}")
                } else {
                    val rows = upsert(providerId, contentType, outcome.items, now)
                    indexed += rows
                    if (category.isAdult) adultIndexed += rows
                    completed++
                }
                operations.progress(providerId, onProgress, "Indexing ${contentType.name.lowercase()}... ${completed + failed}/${categories.size}")
                // The job row is rewritten after every category, so completed counts only
                // successes and indexed only upserted rows so far.
                operations.upsertJob(CatalogIndexJobUpdate(providerId, contentType.name, "RUNNING", now, categories.size, completed, indexed, lastAttemptAt = now))
            }
            // Example: 10 categories, one failed, with 500 normal rows and 50 adult rows gives
            // indexed 550. The fallback resets it to 50, and a stream adding 700 rows ends at 750.
            // No categories at all also triggers the stream.
            if (failed > 0 || categories.isEmpty()) {
                // The stream leaves adult categories out, so only their rows keep counting.
                indexed = adultIndexed
                val adultCategoryIds = categories.filter { it.isAdult }.map { it.categoryId }.toSet()
                val streamed = if (contentType == ContentType.SERIES) {
                    operations.streamSeries(provider, api, adultCategoryIds) { indexed += upsert(providerId, contentType, it, now) }
                } else {
                    operations.streamMovies(provider, api, adultCategoryIds) { indexed += upsert(providerId, contentType, it, now) }
                }
                // A stream error is thrown into the catch below, so the section ends in a failure
                // state.
                if (streamed is Result.Error) throw streamed.exception ?: IllegalStateException(streamed.message)
            }
            // Runs after all movie upserts of this run.
            if (contentType == ContentType.MOVIE) operations.restoreMovieWatchProgress(providerId)
            operations.updateSummaryMetadata(providerId, contentType, indexed, "COMPLETED", now)
            operations.upsertJob(CatalogIndexJobUpdate(providerId, contentType.name, "COMPLETED", System.currentTimeMillis(), categories.size, completed, indexed, lastAttemptAt = now))
            return indexed
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Throwable) {
            // A retryable failure also schedules another index run; the failure is rethrown either
            // way so the caller sees it.
            val state = XtreamIndexRecoveryPolicy.failureState(failure)
            operations.upsertJob(CatalogIndexJobUpdate(providerId, contentType.name, state, System.currentTimeMillis(), lastAttemptAt = now, lastError = operations.sanitize(failure)))
            if (state == "FAILED_RETRYABLE") operations.scheduleIndex(providerId, contentType)
            throw failure
        }
    }

    /**
     * The items arrive as List<Any> from the outcomes and the stream; the section type decides the
     * cast.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun upsert(providerId: Long, type: ContentType, items: List<Any>, now: Long): Int =
        if (type == ContentType.SERIES) {
            operations.upsertSeriesSummaryBatch(providerId, items as List<Series>, now)
        } else {
            operations.upsertMovieSummaryBatch(providerId, items as List<Movie>, now)
        }
}

/**
 * SyncManager's side of the incremental Xtream index.
 */
internal class SyncManagerXtreamIncrementalIndexOperations(private val manager: SyncManager) : XtreamIncrementalIndexOperations {
    override suspend fun getJob(providerId: Long, contentType: ContentType) = manager.xtreamIndexJobDao.get(providerId, contentType.name)
    override suspend fun getCategories(providerId: Long, contentType: ContentType) =
        manager.categoryDao.getByProviderAndTypeSync(providerId, contentType.name)
    override suspend fun ensureCategoryShell(provider: LegacyProvider, api: XtreamProvider, contentType: ContentType, now: Long, onProgress: ((String) -> Unit)?) {
        // A null progress callback becomes a no-op, and getOrThrow rethrows whatever the shell
        // step captured.
        manager.xtreamCatalogSectionExecutor.syncCategoryShell(provider, api, contentType, manager.xtreamIndexSectionLabel(contentType), now, onProgress ?: {}).getOrThrow()
    }
    /**
     * false stores list rows without the detail fields.
     */
    override suspend fun upsertMovieSummaryBatch(providerId: Long, movies: List<Movie>, indexedAt: Long) =
        manager.upsertXtreamMovieSummaryBatch(providerId, movies, indexedAt, false)
    override suspend fun upsertSeriesSummaryBatch(providerId: Long, series: List<Series>, indexedAt: Long) =
        manager.upsertXtreamSeriesSummaryBatch(providerId, series, indexedAt)
    override suspend fun fetchMovieCategory(provider: LegacyProvider, api: XtreamProvider, category: CategoryEntity) =
        manager.fetchMovieCategoryOutcome(provider, api, category.toXtreamCategory())
    override suspend fun fetchSeriesCategory(provider: LegacyProvider, api: XtreamProvider, category: CategoryEntity) =
        manager.fetchSeriesCategoryOutcome(provider, api, category.toXtreamCategory())
    /**
     * The adult category ids are handed to the stream, which leaves those categories out.
     */
    override suspend fun streamMovies(provider: LegacyProvider, api: XtreamProvider, adultCategoryIds: Set<Long>, onBatch: suspend (List<Movie>) -> Unit) =
        api.streamVodSummaries(adultCategoryIds, onBatch)
    override suspend fun streamSeries(provider: LegacyProvider, api: XtreamProvider, adultCategoryIds: Set<Long>, onBatch: suspend (List<Series>) -> Unit) =
        api.streamSeriesSummaries(adultCategoryIds, onBatch)
    override suspend fun restoreMovieWatchProgress(providerId: Long) = manager.movieDao.restoreWatchProgress(providerId)
    override suspend fun updateSummaryMetadata(providerId: Long, contentType: ContentType, indexedRows: Int, state: String, now: Long) =
        manager.updateXtreamSummaryMetadata(providerId, contentType, indexedRows, state, now)
    override suspend fun upsertJob(update: CatalogIndexJobUpdate) = manager.catalogIndexJobStore.upsert(update)
    override fun scheduleIndex(providerId: Long, contentType: ContentType) = manager.scheduleXtreamIndexSync(providerId, contentType, false)
    override fun shouldRunSummary(job: XtreamIndexJobEntity?) = manager.catalogIndexJobStore.shouldRunSummary(job)
    override fun progress(providerId: Long, callback: ((String) -> Unit)?, message: String) = manager.progress(providerId, callback, message)
    override fun sanitize(error: Throwable) = manager.sanitizeThrowableMessage(error)
    /**
     * Logs to logcat under the tag "SyncManager".
     */
    override fun log(message: String) {
        android.util.Log.i("SyncManager", message)
    }
}

/**
 * The id goes over as its decimal string; a missing parent becomes 0.
 */
internal fun CategoryEntity.toXtreamCategory() = XtreamCategory(categoryId.toString(), name, parentId ?: 0L)

/**
 * Other types are title-cased, e.g. LIVE gives "Live".
 */
internal fun SyncManager.xtreamIndexSectionLabel(type: ContentType): String = when (type) {
    ContentType.SERIES -> "Series"
    ContentType.MOVIE -> "Movies"
    else -> type.name.lowercase().replaceFirstChar { it.titlecase() }
}

/**
 * A category id that is not a number is passed as null; getOrThrow turns an error result into an
 * exception that timedCategory catches.
 */
internal suspend fun SyncManager.fetchMovieCategoryOutcome(
    provider: LegacyProvider,
    api: XtreamProvider,
    category: XtreamCategory
): TimedCategoryOutcome<Movie> = timedCategory(category) { api.getVodStreams(category.categoryId.toLongOrNull()).getOrThrow("movies of ${category.categoryName}") }

internal suspend fun SyncManager.fetchSeriesCategoryOutcome(
    provider: LegacyProvider,
    api: XtreamProvider,
    category: XtreamCategory
): TimedCategoryOutcome<Series> = timedCategory(category) { api.getSeriesList(category.categoryId.toLongOrNull()).getOrThrow("series of ${category.categoryName}") }

/**
 * Failures become an outcome with no items, the error and the time taken; cancellation still
 * propagates.
 */
private suspend fun <T> timedCategory(category: XtreamCategory, fetch: suspend () -> List<T>): TimedCategoryOutcome<T> {
    val startedAt = System.currentTimeMillis()
    return try {
        TimedCategoryOutcome(category, fetch(), System.currentTimeMillis() - startedAt)
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (failure: Throwable) {
        TimedCategoryOutcome(category, emptyList(), System.currentTimeMillis() - startedAt, failure)
    }
}

/**
 * The section's indexed row count and state on its job row, and its sync time in the provider's
 * sync metadata.
 */
internal suspend fun SyncManager.updateXtreamSummaryMetadata(
    providerId: Long,
    type: ContentType,
    itemCount: Int,
    extractionMode: String?,
    syncVersion: Long
) {
    val job = xtreamIndexJobDao.get(providerId, type.name)
    // extractionMode, when not null, is written as the job state. Otherwise the stored state is
    // kept, falling back to COMPLETED. Category counts and the last error carry over from the
    // stored row.
    upsertXtreamIndexJob(
        providerId, type.name, extractionMode ?: job?.state ?: "COMPLETED", syncVersion,
        totalCategories = job?.totalCategories ?: 0, completedCategories = job?.completedCategories ?: 0,
        indexedRows = itemCount, lastAttemptAt = job?.lastAttemptAt, lastError = job?.lastError
    )
    // Runs only after the job row is written.
    markSectionSynced(providerId, type, syncVersion)
}

/**
 * The guide's job row (section EPG): its state and how far it got.
 */
internal suspend fun SyncManager.updateXtreamEpgJobState(
    provider: LegacyProvider,
    status: String?,
    jobId: Long,
    progress: Int?,
    total: Long?,
    processed: Long?,
    message: String?
) {
    // The guide reuses the category fields: total and processed go into the category counts,
    // progress into indexedRows and jobId into lastAttemptAt. Long.toInt keeps only the low 32
    // bits of larger values.
    upsertXtreamIndexJob(
        provider.id, "EPG", status ?: "RUNNING", System.currentTimeMillis(),
        totalCategories = total?.toInt() ?: 0, completedCategories = processed?.toInt() ?: 0,
        indexedRows = progress ?: 0, lastAttemptAt = jobId, lastError = message
    )
}

/**
 * Runs the incremental index of an Xtream section, as the index worker asks for it.
 */
internal suspend fun SyncManager.runXtreamIncrementalIndex(provider: LegacyProvider, type: ContentType, force: Boolean): SyncOutcome {
    val api = createXtreamSyncProvider(provider, false, false)
    // No progress callback is given; the indexed row count is reported as the staged mutations.
    val indexed = XtreamIncrementalIndexExecutor(SyncManagerXtreamIncrementalIndexOperations(this)).run(provider, api, type, force, null)
    return SyncOutcome(stagedMutations = indexed)
}
