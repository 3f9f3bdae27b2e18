package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.remote.stalker.StalkerPagedResult
import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Movie
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.Result
import com.bririro.domain.model.Series
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

private const val STALKER_PAGE_RECOVERY_DELAY_MILLIS = 1_000L

/**
 * One page of a category, movies or series as the type says.
 */
internal suspend fun fetchStalkerPage(
    service: SyncManager,
    stalkerProvider: StalkerProvider,
    type: ContentType,
    categoryId: Long,
    page: Int
): Result<StalkerPagedResult<*>> = when (type) {
    ContentType.SERIES -> stalkerProvider.getSeriesPageByCategory(categoryId, page)
    else -> stalkerProvider.getMoviesPageByCategory(categoryId, page)
}

/**
 * A page under the fetch permit; a failed page is recorded and asked once more after a pause.
 * splitLayout tells whether the provider's layout is SPLIT; films and series are asked from their
 * own lists either way.
 */
internal suspend fun SyncManager.fetchStalkerSummaryPageWithRecovery(
    api: StalkerProvider,
    contentType: ContentType,
    categoryId: Long,
    page: Int,
    splitLayout: Boolean
): Result<StalkerPagedResult<*>> {
    val provider = loadCompatibilityProvider(api.providerId) ?: return Result.error("Provider ${api.providerId} not found")
    suspend fun attempt() = withStalkerFetchPermit(provider, contentType, categoryId, page) {
        fetchStalkerPage(this, api, contentType, categoryId, page)
    }
    val first = attempt()
    if (first !is Result.Error) return first
    stalkerRequestCoordinator.recordFailure(api.providerId, first.exception ?: IllegalStateException(first.message))
    delay(STALKER_PAGE_RECOVERY_DELAY_MILLIS)
    return attempt()
}

/**
 * A page of the portal's wildcard ("*") category, the whole section at once.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun SyncManager.fetchStalkerWildcardSummaryPageWithRecovery(
    api: StalkerProvider,
    contentType: ContentType,
    categoryId: Long,
    page: Int
): Result<StalkerPagedResult<Any>> =
    fetchStalkerSummaryPageWithRecovery(api, contentType, categoryId, page, true) as Result<StalkerPagedResult<Any>>

/**
 * The provider's categories of the type, less those the user hid, unless a pending restore needs
 * them hidden and indexed.
 */
internal suspend fun SyncManager.allVisibleStalkerIndexCategories(
    providerId: Long,
    type: ContentType,
    categories: List<CategoryEntity>
): List<CategoryEntity> {
    val hidden = preferencesRepository.getHiddenCategoryIds(providerId, type).first()
    val required = pendingBackupRestoreCoordinator?.requiredHiddenCategoryIds(providerId, type) ?: emptySet()
    return categories.filter { it.categoryId !in hidden || it.categoryId in required }
}

/**
 * Leaves out the portal's wildcard category, which repeats every other category's items.
 */
internal fun SyncManager.visibleStalkerIndexCategories(
    type: ContentType,
    categories: List<CategoryEntity>,
    provider: StalkerProvider
): List<CategoryEntity> = categories.filterNot { provider.isWildcardCategory(type, it.categoryId) }

internal suspend fun SyncManager.currentStalkerIndexedRowCount(providerId: Long, type: ContentType): Int = when (type) {
    ContentType.LIVE -> catalogStore.database.channelDao().getCount(providerId).first()
    ContentType.SERIES -> seriesDao.getCount(providerId).first()
    else -> movieDao.getCount(providerId).first()
}

/**
 * Records when the section was indexed and the rows it holds on the section's job row.
 */
internal suspend fun SyncManager.updateStalkerSummaryMetadata(
    providerId: Long,
    type: ContentType,
    rowCount: Int,
    payloadDigest: String?,
    timestamp: Long
) {
    val job = xtreamIndexJobDao.get(providerId, type.name)
    upsertXtreamIndexJob(
        providerId, type.name, job?.state ?: "COMPLETED", timestamp,
        totalCategories = job?.totalCategories ?: 0, completedCategories = job?.completedCategories ?: 0,
        indexedRows = rowCount, lastAttemptAt = job?.lastAttemptAt, lastError = job?.lastError
    )
}

/**
 * Stores summaries as the category pages bring them: new rows inserted, known rows updated with
 * their watch state kept. includeFields is false for list rows, which carry no details.
 */
internal suspend fun SyncManager.upsertXtreamMovieSummaryBatch(
    providerId: Long,
    movies: List<Movie>,
    importedAt: Long,
    includeFields: Boolean
): Int {
    val xtream = providerDao.getById(providerId)?.type == ProviderType.XTREAM_CODES
    movieDao.upsertCategoryPage(
        providerId,
        movies.map { movie ->
            movie.copy(providerId = providerId).toSyncEntity(
                if (xtream) com.bririro.data.remote.xtream.XtreamUrlFactory.buildInternalStreamUrl(
                    providerId, ContentType.MOVIE, movie.streamId, movie.containerExtension ?: "mp4"
                ) else ""
            )
        }
    )
    return movies.size
}

internal suspend fun SyncManager.upsertXtreamSeriesSummaryBatch(providerId: Long, series: List<Series>, importedAt: Long): Int {
    seriesDao.upsertCategoryPage(providerId, series.map { it.toSyncEntity(providerId) })
    return series.size
}

/**
 * Series that a portal lists among its films: stored as series unless the native series list
 * already has them.
 */
internal suspend fun SyncManager.upsertVodDerivedSeriesSummaryBatch(providerId: Long, items: List<Series>, now: Long) {
    val rows = items.map { it.toSyncEntity(providerId) }
    val native = seriesDao.getBySeriesIds(providerId, rows.map { it.seriesId }).map { it.seriesId }.toSet()
    seriesDao.upsertCategoryPage(providerId, rows.filterNot { it.seriesId in native })
}

internal fun isTransientSyncFailure(error: Throwable): Boolean = ProviderWorkFailureClassifier.isRetryable(error)

/**
 * The pending backup restore keeps only the hidden categories that the index respects; the result
 * passes through.
 */
internal fun <T> SyncManager.alsoApplyPendingRestore(result: Result<T>, providerId: Long): Result<T> = result

/**
 * SyncManager's side of the Stalker index run.
 */
internal class SyncManagerStalkerIndexOperations(private val manager: SyncManager) : StalkerIncrementalIndexOperations {
    override suspend fun indexCategories(providerId: Long, type: ContentType, api: StalkerProvider): List<CategoryEntity> {
        // The portal's remote category ids are bound as its categories are read.
        if (type == ContentType.SERIES) api.getSeriesCategories() else api.getVodCategories()
        val persisted = manager.categoryDao.getByProviderAndTypeSync(providerId, type.name)
        return manager.visibleStalkerIndexCategories(type, manager.allVisibleStalkerIndexCategories(providerId, type, persisted), api)
    }

    override suspend fun fetchSummaryPage(
        provider: LegacyProvider,
        api: StalkerProvider,
        type: ContentType,
        categoryId: Long,
        page: Int
    ): Result<StalkerPagedResult<*>> = manager.fetchStalkerSummaryPageWithRecovery(
        api, type, categoryId, page, provider.catalogLayout == com.bririro.domain.model.CatalogLayout.SPLIT
    )

    override suspend fun upsertMovies(providerId: Long, items: List<Movie>, now: Long) {
        manager.upsertXtreamMovieSummaryBatch(providerId, items, now, false)
    }

    override suspend fun upsertSeries(providerId: Long, items: List<Series>, now: Long) {
        manager.upsertXtreamSeriesSummaryBatch(providerId, items, now)
    }

    override suspend fun <T> withSummaryLock(section: ContentType, providerId: Long, block: suspend () -> T): T =
        manager.withStalkerSummaryProviderLock(providerId, block)

    override suspend fun finishSection(
        providerId: Long,
        type: ContentType,
        totalCategories: Int,
        completedCategories: Int,
        failedCategories: Int,
        now: Long
    ) {
        val state = if (failedCategories > 0) "PARTIAL" else "COMPLETED"
        manager.upsertXtreamIndexJob(
            providerId, type.name, state, now, totalCategories = totalCategories,
            completedCategories = completedCategories, failedCategories = failedCategories,
            indexedRows = manager.currentStalkerIndexedRowCount(providerId, type), lastAttemptAt = now
        )
        manager.stalkerIndexJobStore.upsert(com.bririro.data.local.entity.StalkerIndexJobEntity(providerId, type, state, now))
    }

    override fun progress(providerId: Long, onProgress: (String) -> Unit, message: String) = manager.progress(providerId, onProgress, message)

    override fun sanitize(error: Throwable): String = manager.sanitizeThrowableMessage(error)

    override fun isTransient(error: Throwable): Boolean = isTransientSyncFailure(error)
}
