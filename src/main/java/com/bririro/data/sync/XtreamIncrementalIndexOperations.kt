/*
 * Declares the suspend operations an incremental Xtream catalog indexer uses for one provider and
 * content type: reading the index job and stored categories, fetching content per category or
 * streamed in batches, upserting movie and series summary rows with an index timestamp, and
 * writing job state and summary metadata. Only signatures are given here, so ordering and
 * persistence rules belong to implementing classes.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.XtreamIndexJobEntity
import com.bririro.data.remote.xtream.XtreamProvider
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Result
import com.bririro.domain.model.Series

internal interface XtreamIncrementalIndexOperations {
    suspend fun getJob(providerId: Long, contentType: ContentType): XtreamIndexJobEntity?
    suspend fun getCategories(providerId: Long, contentType: ContentType): List<CategoryEntity>
    /**
     * The progress callback is nullable, so implementations have to work when no listener is
     * attached.
     */
    suspend fun ensureCategoryShell(
        provider: LegacyProvider,
        api: XtreamProvider,
        contentType: ContentType,
        now: Long,
        onProgress: ((String) -> Unit)?,
    )
    suspend fun upsertMovieSummaryBatch(providerId: Long, movies: List<Movie>, indexedAt: Long): Int
    suspend fun upsertSeriesSummaryBatch(providerId: Long, series: List<Series>, indexedAt: Long): Int
    suspend fun fetchMovieCategory(provider: LegacyProvider, api: XtreamProvider, category: CategoryEntity): TimedCategoryOutcome<Movie>
    suspend fun fetchSeriesCategory(provider: LegacyProvider, api: XtreamProvider, category: CategoryEntity): TimedCategoryOutcome<Series>
    /**
     * Each batch is handed to the suspending onBatch callback, and the overall outcome comes back
     * wrapped in Result.
     */
    suspend fun streamMovies(provider: LegacyProvider, api: XtreamProvider, adultCategoryIds: Set<Long>, onBatch: suspend (List<Movie>) -> Unit): Result<Int>
    suspend fun streamSeries(provider: LegacyProvider, api: XtreamProvider, adultCategoryIds: Set<Long>, onBatch: suspend (List<Series>) -> Unit): Result<Int>
    suspend fun restoreMovieWatchProgress(providerId: Long)
    suspend fun updateSummaryMetadata(providerId: Long, contentType: ContentType, indexedRows: Int, state: String, now: Long)
    suspend fun upsertJob(update: CatalogIndexJobUpdate)
    fun scheduleIndex(providerId: Long, contentType: ContentType)
    /**
     * Takes a nullable job, so a provider with no job row still needs a decision.
     */
    fun shouldRunSummary(job: XtreamIndexJobEntity?): Boolean
    fun progress(providerId: Long, callback: ((String) -> Unit)?, message: String)
    fun sanitize(error: Throwable): String
    fun log(message: String)
}
