/*
 * Indexes a Stalker portal's movie or series section incrementally, resuming from per-category
 * checkpoints stored in the hydration tables. The executor takes the section's categories from
 * StalkerIncrementalIndexOperations. It reads a checkpoint snapshot through
 * StalkerIndexCheckpointStore, then fetches pages in rounds: each round fetches one page of every
 * still-active category together. Each result is written back as a success or failure checkpoint
 * before the snapshot is re-read for the next round. Series checkpoints are converted to the movie
 * row shape, so one snapshot type serves both sections. The whole run happens inside the
 * operations' summary lock and ends with one finishSection call.
 */
package com.bririro.data.sync

import com.bririro.data.local.dao.MovieCategoryHydrationDao
import com.bririro.data.local.dao.SeriesCategoryHydrationDao
import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.MovieCategoryHydrationEntity
import com.bririro.data.local.entity.SeriesCategoryHydrationEntity
import com.bririro.data.remote.stalker.StalkerPagedResult
import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Result
import com.bririro.domain.model.Series
import kotlinx.coroutines.coroutineScope

/**
 * The stored paging checkpoints of one provider's section (movies or series), read once at
 * snapshotEpoch: per category the last page indexed and whether the category is complete.
 */
internal data class StalkerHydrationSnapshot(
    val providerId: Long,
    val contentType: ContentType,
    val snapshotEpoch: Long,
    val checkpoints: Map<Long, MovieCategoryHydrationEntity>
) {
    /**
     * Page after the last successful one. A category with no row starts at page 1, and
     * lastSuccessfulPage 4 gives 5.
     */
    fun nextPage(categoryId: Long): Int = (checkpoints[categoryId]?.lastSuccessfulPage ?: 0) + 1

    /**
     * A category with no stored row counts as not complete.
     */
    fun isComplete(categoryId: Long): Boolean = checkpoints[categoryId]?.isComplete == true

    /**
     * With no stored row the budget is 3, the same value a success resets it to.
     */
    fun retryBudgetRemaining(categoryId: Long): Int = checkpoints[categoryId]?.retryBudgetRemaining ?: 3
}

/**
 * Keeps the Stalker index's per-category checkpoints in the category hydration tables (movies and
 * series each in their own), so an interrupted index continues at the next page.
 */
internal class StalkerIndexCheckpointStore(
    private val movieCategoryHydrationDao: MovieCategoryHydrationDao,
    private val seriesCategoryHydrationDao: SeriesCategoryHydrationDao
) {
    /**
     * updatedAt becomes the snapshot's epoch. If several rows share a categoryId, associateBy
     * keeps the last one.
     */
    suspend fun getHydrationSnapshot(providerId: Long, type: ContentType, updatedAt: Long): StalkerHydrationSnapshot {
        val rows = if (type == ContentType.SERIES) {
            seriesCategoryHydrationDao.getByProvider(providerId).map { it.toMovieShape() }
        } else {
            movieCategoryHydrationDao.getByProvider(providerId)
        }
        return StalkerHydrationSnapshot(providerId, type, updatedAt, rows.associateBy { it.categoryId })
    }

    /**
     * Records the page about to be fetched and status RUNNING, with retryAfterMs set to the start
     * time. Paging progress fields are left as they were, so an interrupted run resumes at the
     * same page.
     */
    suspend fun markAttemptStarted(
        providerId: Long,
        type: ContentType,
        categoryId: Long,
        snapshot: StalkerHydrationSnapshot,
        knownItemCount: Int,
        startedAt: Long
    ) = write(
        type,
        checkpoint(providerId, categoryId, snapshot).copy(
            lastStatus = "RUNNING",
            lastAttemptedPage = snapshot.nextPage(categoryId),
            itemCount = knownItemCount,
            retryAfterMs = startedAt
        )
    )

    /**
     * The executor passes the fetched page plus one as nextPage, so the three page fields record
     * the page just fetched: fetching page 5 passes 6 and stores 5. Timed-out outranks complete
     * when both are set. Success clears the error and resets the failure count, retry delay and
     * budget.
     */
    suspend fun markAttemptSucceeded(
        providerId: Long,
        type: ContentType,
        categoryId: Long,
        snapshot: StalkerHydrationSnapshot,
        knownItemCount: Int,
        finishedAt: Long,
        processedCategoryIndex: Int,
        totalCategoriesForType: Int,
        nextPage: Int,
        detailNextCursor: Int?,
        detailLastCursor: Int?,
        isComplete: Boolean,
        timedOut: Boolean,
        movieCategoryId: String?,
        seriesCategoryId: String?
    ) = write(
        type,
        checkpoint(providerId, categoryId, snapshot).copy(
            lastHydratedAt = finishedAt,
            itemCount = knownItemCount,
            lastStatus = when {
                timedOut -> "TIMED_OUT"
                isComplete -> "COMPLETE"
                else -> "PARTIAL"
            },
            lastError = null,
            lastLoadedPage = nextPage - 1,
            lastAttemptedPage = nextPage - 1,
            lastSuccessfulPage = nextPage - 1,
            isComplete = isComplete,
            retryAfterMs = 0L,
            failureCount = 0,
            retryBudgetRemaining = 3
        )
    )

    /**
     * Page fields are untouched, so the failed page is the one tried next time. A transient
     * failure spends one unit of budget, never going below 0. A permanent failure sets it to 0,
     * which keeps the category out of later runs: budget 2 becomes 1 after a transient failure and
     * 0 after a permanent one.
     */
    suspend fun markAttemptFailed(
        providerId: Long,
        type: ContentType,
        categoryId: Long,
        snapshot: StalkerHydrationSnapshot,
        knownItemCount: Int,
        finishedAt: Long,
        message: String?,
        transient: Boolean,
        movieCategoryId: String?
    ) {
        val stored = checkpoint(providerId, categoryId, snapshot)
        write(
            type,
            stored.copy(
                lastHydratedAt = finishedAt,
                itemCount = knownItemCount,
                lastStatus = if (transient) "FAILED_RETRYABLE" else "FAILED_PERMANENT",
                lastError = message,
                failureCount = stored.failureCount + 1,
                retryBudgetRemaining = if (transient) (stored.retryBudgetRemaining - 1).coerceAtLeast(0) else 0
            )
        )
    }

    /**
     * A category with no stored row starts from a fresh entity with that entity's defaults.
     */
    private fun checkpoint(providerId: Long, categoryId: Long, snapshot: StalkerHydrationSnapshot) =
        snapshot.checkpoints[categoryId] ?: MovieCategoryHydrationEntity(providerId = providerId, categoryId = categoryId)

    /**
     * Routes the movie-shaped row to the series table when the section is series.
     */
    private suspend fun write(type: ContentType, row: MovieCategoryHydrationEntity) {
        if (type == ContentType.SERIES) seriesCategoryHydrationDao.upsert(row.toSeriesShape()) else movieCategoryHydrationDao.upsert(row)
    }
}

/**
 * Positional arguments: the field order of both hydration entities must stay the same for this
 * copy to be correct.
 */
private fun SeriesCategoryHydrationEntity.toMovieShape() = MovieCategoryHydrationEntity(
    providerId, categoryId, lastHydratedAt, itemCount, lastStatus, lastError, lastLoadedPage, lastAttemptedPage,
    lastSuccessfulPage, totalPages, advertisedTotalItems, advertisedTotalPages, isComplete, pageSize, retryAfterMs,
    failureCount, retryBudgetRemaining, lastPageFingerprint
)

/**
 * The reverse positional copy; it shares the same field-order rule.
 */
private fun MovieCategoryHydrationEntity.toSeriesShape() = SeriesCategoryHydrationEntity(
    providerId, categoryId, lastHydratedAt, itemCount, lastStatus, lastError, lastLoadedPage, lastAttemptedPage,
    lastSuccessfulPage, totalPages, advertisedTotalItems, advertisedTotalPages, isComplete, pageSize, retryAfterMs,
    failureCount, retryBudgetRemaining, lastPageFingerprint
)

/**
 * What one Stalker index run needs from SyncManager: the categories to index, page fetches under
 * the fetch permit, the summary writes and the section's job row.
 */
internal interface StalkerIncrementalIndexOperations {
    suspend fun indexCategories(providerId: Long, type: ContentType, api: StalkerProvider): List<CategoryEntity>
    suspend fun fetchSummaryPage(
        provider: LegacyProvider,
        api: StalkerProvider,
        type: ContentType,
        categoryId: Long,
        page: Int
    ): Result<StalkerPagedResult<*>>
    suspend fun upsertMovies(providerId: Long, items: List<Movie>, now: Long)
    suspend fun upsertSeries(providerId: Long, items: List<Series>, now: Long)
    // Wraps the whole index run.
    suspend fun <T> withSummaryLock(section: ContentType, providerId: Long, block: suspend () -> T): T
    suspend fun finishSection(providerId: Long, type: ContentType, totalCategories: Int, completedCategories: Int, failedCategories: Int, now: Long)
    fun progress(providerId: Long, onProgress: (String) -> Unit, message: String)
    fun sanitize(error: Throwable): String
    fun isTransient(error: Throwable): Boolean
}

/**
 * Indexes a Stalker portal's movie or series section category by category, page by page, from
 * where the stored checkpoints left off; up to highYieldBudget unfinished categories per run, the
 * next page of each fetched together.
 */
internal class StalkerIncrementalIndexExecutor(
    val operations: StalkerIncrementalIndexOperations,
    private val checkpointStore: StalkerIndexCheckpointStore
) {
    /**
     * Categories beyond highYieldBudget, or with no retry budget left, wait for a later run. Later
     * rounds only continue categories picked in the first round.
     */
    suspend fun processSummary(
        provider: LegacyProvider,
        stalkerProvider: StalkerProvider,
        contentType: ContentType,
        highYieldBudget: Int,
        onProgress: (String) -> Unit
    ) = operations.withSummaryLock(contentType, provider.id) {
        val categories = operations.indexCategories(provider.id, contentType, stalkerProvider)
        var snapshot = checkpointStore.getHydrationSnapshot(provider.id, contentType, System.currentTimeMillis())
        // Completed categories are dropped before the budget is applied, so they never take a
        // slot.
        val pending = categories.filterNot { snapshot.isComplete(it.categoryId) }
        // With 10 unfinished categories, 2 of them out of budget, and highYieldBudget 4, the first
        // 4 of the remaining 8 in category order are fetched.
        var attempts = pending.filter { snapshot.retryBudgetRemaining(it.categoryId) > 0 }.take(highYieldBudget)
            .map { CategoryFetchAttempt(it, snapshot, snapshot.nextPage(it.categoryId)) }
        // Counts only items fetched in this run, starting from 0, not the rows already stored.
        val itemCounts = HashMap<Long, Int>()
        // A failed category never continues to another round, so each category adds at most one
        // failure per run.
        var failed = 0
        operations.progress(provider.id, onProgress, "Indexing ${contentType.name.lowercase()}: ${attempts.size} categories")
        // Each pass fetches one page per active category. The loop ends when no category has a
        // further page.
        while (attempts.isNotEmpty()) {
            // Every attempt of the round is marked RUNNING before any fetch starts.
            attempts.forEach {
                checkpointStore.markAttemptStarted(
                    provider.id, contentType, it.category.categoryId, snapshot, itemCounts[it.category.categoryId] ?: 0,
                    System.currentTimeMillis()
                )
            }
            // coroutineScope returns only after every coroutine started inside it has finished.
            // All pages of the round are therefore in hand before any checkpoint is written.
            val results = coroutineScope { fetchedResults(this, attempts, this@StalkerIncrementalIndexExecutor, provider, stalkerProvider, contentType) }
            val next = ArrayList<CategoryFetchAttempt>()
            results.forEach { (attempt, result) ->
                val categoryId = attempt.category.categoryId
                val now = System.currentTimeMillis()
                when (result) {
                    is Result.Success -> {
                        val page = result.data
                        // The section decides the element type of the page items; the cast is
                        // unchecked.
                        @Suppress("UNCHECKED_CAST")
                        when (contentType) {
                            ContentType.SERIES -> operations.upsertSeries(provider.id, page.items as List<Series>, now)
                            else -> operations.upsertMovies(provider.id, page.items as List<Movie>, now)
                        }
                        val count = (itemCounts[categoryId] ?: 0) + page.items.size
                        itemCounts[categoryId] = count
                        // An empty page or reaching the advertised last page ends the category.
                        // With totalPages 5, page 5 completes it, and page 3 continues with page
                        // 4. A totalPages of 0 completes the category after the first page.
                        val complete = page.items.isEmpty() || attempt.nextPage >= page.totalPages
                        checkpointStore.markAttemptSucceeded(
                            provider.id, contentType, categoryId, snapshot, count, now,
                            categories.indexOf(attempt.category), categories.size, attempt.nextPage + 1,
                            null, null, complete, false,
                            attempt.category.categoryId.toString().takeIf { contentType == ContentType.MOVIE },
                            attempt.category.categoryId.toString().takeIf { contentType == ContentType.SERIES }
                        )
                        // Only unfinished successful categories go on to the next round, each one
                        // page further on.
                        if (!complete) next += attempt.copy(nextPage = attempt.nextPage + 1)
                    }
                    is Result.Error -> {
                        failed++
                        val error = result.exception ?: IllegalStateException(result.message)
                        checkpointStore.markAttemptFailed(
                            provider.id, contentType, categoryId, snapshot, itemCounts[categoryId] ?: 0, now,
                            operations.sanitize(error), operations.isTransient(error),
                            attempt.category.categoryId.toString().takeIf { contentType == ContentType.MOVIE }
                        )
                    }
                    // A Loading result neither continues the category nor counts as a failure.
                    Result.Loading -> Unit
                }
            }
            // Re-read so the next round's checkpoint copies start from the rows just written,
            // including updated page numbers and failure counts.
            snapshot = checkpointStore.getHydrationSnapshot(provider.id, contentType, System.currentTimeMillis())
            attempts = next.map { it.copy(hydration = snapshot) }
        }
        // Counted over all section categories, including those completed in earlier runs or left
        // out by the budget.
        val completed = categories.count { snapshot.isComplete(it.categoryId) }
        operations.finishSection(provider.id, contentType, categories.size, completed, failed, System.currentTimeMillis())
    }
}

/**
 * A failure the sync may retry later (network, timeouts, server errors) leaves the section
 * retryable; anything else is permanent.
 */
internal object StalkerIndexRecoveryPolicy {
    /**
     * The transient check is passed in by the caller, so the same policy can use whatever
     * classifier the sync applies.
     */
    fun failureState(error: Throwable, isTransientSyncFailure: (Throwable) -> Boolean): String =
        if (isTransientSyncFailure(error)) "FAILED_RETRYABLE" else "FAILED_PERMANENT"
}
