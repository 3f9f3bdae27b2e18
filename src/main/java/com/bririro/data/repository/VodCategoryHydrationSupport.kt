/*
 * Fills the stored movie and series rows of one category from the remote provider and records each
 * category's hydration state; it also reads browse results back from those stored rows. An Xtream
 * category comes in one call and is cut to a row limit. A Stalker category is walked page by page,
 * resuming after the last page that succeeded. Background work runs on hydrationScope. There, a
 * failure is logged and, unless suppressed, stored as FAILED with its failure count raised, while
 * cancellation is always rethrown. Browsing never calls the network.
 */
package com.bririro.data.repository

import android.util.Log
import com.bririro.data.local.entity.MovieCategoryHydrationEntity
import com.bririro.data.local.entity.SeriesCategoryHydrationEntity
import com.bririro.data.mapper.toDomain
import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.data.remote.xtream.XtreamProvider
import com.bririro.data.remote.xtream.XtreamUrlFactory
import com.bririro.data.sync.toSyncEntity
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.LibraryBrowseQuery
import com.bririro.domain.model.LibrarySortBy
import com.bririro.domain.model.Movie
import com.bririro.domain.model.PagedResult
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.Result
import com.bririro.domain.model.Series
import com.bririro.domain.model.StalkerConfig
import com.bririro.domain.model.VodCategoryHydrationRequest
import com.bririro.domain.model.XtreamConfig
import com.bririro.domain.repository.ProviderSnapshotRepository
import com.bririro.data.provider.TypedProviderClientFactory
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Log tag shared by every hydration failure message for movies and series.
 */
private const val HYDRATION_TAG = "VodCategoryHydration"

/**
 * A plain browse (library order, no filter) reads this many rows of a category from the panel;
 * sorting or filtering needs the whole category.
 */
private const val BROWSE_FETCH_LIMIT = 500

/**
 * Throws IllegalStateException when the snapshot's configuration is not a StalkerConfig or no
 * client factory is present; the hydration callers catch this and log it.
 */
private suspend fun stalkerClient(
    snapshots: ProviderSnapshotRepository?,
    clients: TypedProviderClientFactory?,
    providerId: Long
): StalkerProvider {
    val config = snapshots?.getSnapshot(providerId)?.configuration as? StalkerConfig
    if (config == null || clients == null) throw IllegalStateException("Provider $providerId has no Stalker settings")
    // Both category lists are loaded before the client is returned, whichever content type will be
    // fetched.
    return clients.createStalker(providerId, config).also { client ->
        // Binds the portal's remote category ids, by which its pages are asked for.
        client.getVodCategories()
        client.getSeriesCategories()
    }
}

/**
 * Unlike the Stalker variant, this returns null instead of throwing, so a provider without Xtream
 * settings makes hydration end quietly with nothing written.
 */
private suspend fun xtreamClient(
    snapshots: ProviderSnapshotRepository?,
    clients: TypedProviderClientFactory?,
    providerId: Long
): XtreamProvider? =
    (snapshots?.getSnapshot(providerId)?.configuration as? XtreamConfig)?.let { config -> clients?.createXtream(providerId, config) }

/**
 * LIBRARY sort with a blank or whitespace-only search gives 500. TITLE sort, or any non-blank
 * search, gives Int.MAX_VALUE, which means no limit.
 */
private fun browseFetchLimitOf(query: LibraryBrowseQuery): Int =
    if (query.sortBy == LibrarySortBy.LIBRARY && query.searchQuery.isBlank()) BROWSE_FETCH_LIMIT else Int.MAX_VALUE

/**
 * Called first in every catch of Throwable, so that coroutine cancellation propagates instead of
 * being logged or stored as a FAILED hydration.
 */
private fun rethrowCancellation(failure: Throwable) {
    if (failure is CancellationException) throw failure
}

// Movies

internal suspend fun MovieRepositoryImpl.loadCompatibilityProvider(providerId: Long): LegacyProvider? =
    providerDao.getById(providerId)?.toDomain()

internal suspend fun MovieRepositoryImpl.createStalkerProvider(providerId: Long): StalkerProvider =
    stalkerClient(providerSnapshotRepository, clients, providerId)

internal fun MovieRepositoryImpl.browseFetchLimit(query: LibraryBrowseQuery): Int = browseFetchLimitOf(query)

/**
 * Loads an Xtream category's films from the panel when the stored hydration is not complete:
 * up to fetchLimit rows, or all of them when the full catalog is wanted.
 */
internal suspend fun MovieRepositoryImpl.ensureXtreamCategoryLoaded(
    providerId: Long,
    categoryId: Long,
    shouldHydrateFullCatalog: Boolean,
    fetchDetails: Boolean,
    fetchLimit: Int
) {
    // Only the first emission of the stored row is read. A complete category is never fetched
    // again, and a category with no row yet goes on to fetch.
    if (movieCategoryHydrationDao.observe(providerId, categoryId).first()?.isComplete == true) return
    // Without an Xtream client this returns without writing any hydration row.
    val api = xtreamClient(providerSnapshotRepository, clients, providerId) ?: return
    // Taken before the network call and stored as lastHydratedAt.
    val startedAt = System.currentTimeMillis()
    when (val movies = api.getVodStreams(categoryId)) {
        is Result.Success -> {
            // A full-catalog request overrides fetchLimit.
            val limit = if (shouldHydrateFullCatalog) Int.MAX_VALUE else fetchLimit
            val rows = movies.data.take(limit)
            // Each row gets an internal stream URL; "mp4" is used when the panel gives no
            // container extension.
            movieDao.upsertCategoryPage(
                providerId,
                rows.map { it.toSyncEntity(XtreamUrlFactory.buildInternalStreamUrl(providerId, ContentType.MOVIE, it.streamId, it.containerExtension ?: "mp4")) }
            )
            // Counted after the upsert, so it covers every stored row of the category, including
            // rows kept from earlier loads.
            val count = movieDao.getCountByCategory(providerId, categoryId).first()
            // The whole category is recorded as page 1 of 1. If the panel returns 800 rows and the
            // limit is 500, the row stores 500 rows, TRUNCATED, isComplete false,
            // advertisedTotalItems 800 and pageSize 500. With no limit it stores SUCCESS and
            // complete. An empty category counts as complete.
            movieCategoryHydrationDao.upsert(
                MovieCategoryHydrationEntity(
                    providerId = providerId, categoryId = categoryId, lastHydratedAt = startedAt, itemCount = count,
                    lastStatus = if (rows.size < movies.data.size) "TRUNCATED" else "SUCCESS",
                    lastLoadedPage = 1, lastAttemptedPage = 1, lastSuccessfulPage = 1, totalPages = 1,
                    advertisedTotalItems = movies.data.size, isComplete = rows.size == movies.data.size, pageSize = rows.size
                )
            )
        }
        is Result.Error -> throw movies.exception ?: IllegalStateException(movies.message)
        // Loading leaves the stored hydration row untouched.
        Result.Loading -> Unit
    }
}

/**
 * Starts an Xtream category's hydration in the background; a failure is stored on the category's
 * hydration unless suppressed (a preview row shows what is stored either way).
 */
internal fun MovieRepositoryImpl.triggerXtreamCategoryHydration(
    providerId: Long,
    categoryId: Long,
    shouldHydrateFullCatalog: Boolean,
    fetchDetails: Boolean,
    fetchLimit: Int,
    suppressUnderlyingFetchError: Boolean
) {
    // Returns at once; callers do not wait for the fetch or see its failure.
    hydrationScope.launch {
        // An unknown provider id or a provider of another type ends here with no write.
        if (loadCompatibilityProvider(providerId)?.type != ProviderType.XTREAM_CODES) return@launch
        try {
            ensureXtreamCategoryLoaded(providerId, categoryId, shouldHydrateFullCatalog, fetchDetails, fetchLimit)
        } catch (failure: Throwable) {
            rethrowCancellation(failure)
            Log.w(HYDRATION_TAG, "Movie category $categoryId of provider $providerId failed: ${failure.message}")
            if (!suppressUnderlyingFetchError) {
                // The stored row is copied, so its pages and counts are kept. A missing row starts
                // from the entity's defaults before failureCount is raised.
                movieCategoryHydrationDao.upsert(
                    (movieCategoryHydrationDao.observe(providerId, categoryId).first() ?: MovieCategoryHydrationEntity(providerId, categoryId))
                        .let { it.copy(lastStatus = "FAILED", lastError = failure.message, failureCount = it.failureCount + 1) }
                )
            }
        }
    }
}

/**
 * COMPLETE: the whole category, from an Xtream panel at once or a portal page by page.
 */
internal fun MovieRepositoryImpl.requestCategoryHydration(providerId: Long, categoryId: Long, request: VodCategoryHydrationRequest) {
    hydrationScope.launch {
        when (loadCompatibilityProvider(providerId)?.type) {
            // This starts a second background job with no limit and stored errors; the outer
            // coroutine ends right away.
            ProviderType.XTREAM_CODES -> triggerXtreamCategoryHydration(providerId, categoryId, true, false, Int.MAX_VALUE, false)
            // Portal failures are only logged, never stored on the hydration row.
            ProviderType.STALKER_PORTAL -> try {
                hydrateStalkerMovieCategory(providerId, categoryId)
            } catch (failure: Throwable) {
                rethrowCancellation(failure)
                Log.w(HYDRATION_TAG, "Movie category $categoryId of provider $providerId failed: ${failure.message}")
            }
            else -> Unit
        }
    }
}

/**
 * Resumes after the stored lastSuccessfulPage: with page 3 stored, it starts at 4, and with no row
 * it starts at 1.
 */
private suspend fun MovieRepositoryImpl.hydrateStalkerMovieCategory(providerId: Long, categoryId: Long) {
    val stored = movieCategoryHydrationDao.observe(providerId, categoryId).first()
    if (stored?.isComplete == true) return
    // The same IntRef is handed to the fetcher and advanced in place by the loop below.
    val nextPage = Ref.IntRef().apply { element = (stored?.lastSuccessfulPage ?: 0) + 1 }
    val fetcher = StalkerVodPageFetcher(createStalkerProvider(providerId), categoryId, nextPage)
    // Created once and handed to every page's writer, so whatever one writer puts in them is seen
    // by the next.
    val count = Ref.IntRef()
    val hydration = Ref.ObjectRef<MovieCategoryHydrationEntity?>()
    while (true) {
        val startedAt = System.currentTimeMillis()
        val result = fetcher.fetch()
        val page = when (result) {
            is Result.Success -> result.data
            is Result.Error -> throw result.exception ?: IllegalStateException(result.message)
            // Loading ends the walk without writing that page.
            Result.Loading -> return
        }
        // The walk stops on an empty page or once the page number reaches totalPages. For example,
        // page 5 of 5 ends it, and so does an empty page 3 of 10.
        val complete = page.items.isEmpty() || page.page >= page.totalPages
        // Rows are stored with an empty stream URL. The last argument is the string form of the
        // hash of the page's comma-joined stream ids.
        StalkerCategoryHydrationWriter(
            this, providerId, page.items.map { it.toSyncEntity("") }, categoryId, count, hydration, startedAt,
            false, null, result, complete, page.items.joinToString(",") { it.streamId.toString() }.hashCode().toString()
        ).hydrate()
        if (complete) return
        nextPage.element++
    }
}

/**
 * The browse's rows, stored ones only: the category (or the whole library, or the search's
 * matches), sorted as asked.
 */
internal suspend fun MovieRepositoryImpl.fetchMovieBrowseResult(query: LibraryBrowseQuery): PagedResult<Movie> {
    val search = query.searchQuery.trim()
    // A search of two or more characters, or no category, goes through searchByName over the whole
    // provider and then keeps the category's rows. A one-character search within a category
    // ignores the search and returns the whole category.
    val rows = when {
        search.length >= 2 || query.categoryId == null -> movieDao.searchByName(query.providerId, search, Int.MAX_VALUE).first()
            .filter { query.categoryId == null || it.categoryId == query.categoryId }
        else -> movieDao.getByCategory(query.providerId, query.categoryId).first()
    }
    // The parental level is read once per call.
    val level = preferencesRepository.parentalControlLevel.first()
    val movies = TopRatedPreviewFilter().filter(rows, level).map { it.toDomain() }
    // LIBRARY keeps the DAO's order. RATING and LAST_WATCHED sort descending. TITLE sort ignores
    // case.
    val sorted = when (query.sortBy) {
        LibrarySortBy.LIBRARY -> movies
        LibrarySortBy.TITLE -> movies.sortedBy { it.name.lowercase() }
        LibrarySortBy.RATING -> movies.sortedByDescending { it.rating }
        LibrarySortBy.LAST_WATCHED -> movies.sortedByDescending { it.lastWatchedAt }
    }
    // All rows go into one PagedResult; no page slicing happens here.
    return PagedResult(sorted)
}

// Series

internal suspend fun SeriesRepositoryImpl.loadCompatibilityProvider(providerId: Long): LegacyProvider? =
    providerDao.getById(providerId)?.toDomain()

internal suspend fun SeriesRepositoryImpl.createStalkerProvider(providerId: Long): StalkerProvider =
    stalkerClient(providerSnapshotRepository, clients, providerId)

internal fun SeriesRepositoryImpl.browseFetchLimit(query: LibraryBrowseQuery): Int = browseFetchLimitOf(query)

/**
 * Loads an Xtream category's series from the panel when its hydration is not complete, up to
 * limit rows.
 */
internal suspend fun SeriesRepositoryImpl.ensureXtreamCategoryLoaded(providerId: Long, categoryId: Long, limit: Int) {
    // A complete category is never fetched again.
    if (seriesCategoryHydrationDao.observe(providerId, categoryId).first()?.isComplete == true) return
    val api = xtreamClient(providerSnapshotRepository, clients, providerId) ?: return
    val startedAt = System.currentTimeMillis()
    // An Xtream list is written as page 1 of 1, and writeSeriesPage decides whether it is
    // complete.
    when (val series = api.getSeriesList(categoryId)) {
        is Result.Success -> writeSeriesPage(providerId, categoryId, series.data.take(limit), series.data.size, 1, 1, startedAt)
        is Result.Error -> throw series.exception ?: IllegalStateException(series.message)
        Result.Loading -> Unit
    }
}

private suspend fun SeriesRepositoryImpl.writeSeriesPage(
    providerId: Long,
    categoryId: Long,
    rows: List<Series>,
    advertisedTotal: Int,
    page: Int,
    totalPages: Int,
    startedAt: Long
) {
    // Rows are upserted before the count is read, so itemCount includes them.
    seriesDao.upsertCategoryPage(providerId, rows.map { it.toSyncEntity(providerId) })
    // On a single page, it is complete only if every advertised row was kept: 500 of 800 gives
    // TRUNCATED, and 800 of 800 gives SUCCESS. On a later page that reaches totalPages, it is
    // complete whatever the row count.
    val complete = page >= totalPages && (page > 1 || rows.size == advertisedTotal)
    seriesCategoryHydrationDao.upsert(
        SeriesCategoryHydrationEntity(
            providerId = providerId, categoryId = categoryId, lastHydratedAt = startedAt,
            itemCount = seriesDao.getCountByCategory(providerId, categoryId).first(),
            lastStatus = if (complete) "SUCCESS" else "TRUNCATED",
            lastLoadedPage = page, lastAttemptedPage = page, lastSuccessfulPage = page, totalPages = totalPages,
            advertisedTotalItems = advertisedTotal, isComplete = complete, pageSize = rows.size
        )
    )
}

/**
 * Starts a category's hydration in the background: an Xtream panel's category at once, a portal's
 * page by page; with allowEmptyPreview a failure leaves the row empty, otherwise it is stored.
 */
internal fun SeriesRepositoryImpl.triggerSeriesCategoryHydration(
    providerId: Long,
    categoryId: Long,
    provider: LegacyProvider,
    limit: Int,
    allowEmptyPreview: Boolean
) {
    hydrationScope.launch {
        try {
            when (provider.type) {
                ProviderType.XTREAM_CODES -> ensureXtreamCategoryLoaded(providerId, categoryId, limit)
                // A portal category is always walked to its end; limit applies only to Xtream.
                ProviderType.STALKER_PORTAL -> hydrateStalkerSeriesCategory(provider, categoryId)
                else -> Unit
            }
        } catch (failure: Throwable) {
            rethrowCancellation(failure)
            Log.w(HYDRATION_TAG, "Series category $categoryId of provider $providerId failed: ${failure.message}")
            // With allowEmptyPreview the failure is only logged and the stored row is left as it
            // was.
            if (!allowEmptyPreview) {
                seriesCategoryHydrationDao.upsert(
                    (seriesCategoryHydrationDao.observe(providerId, categoryId).first() ?: SeriesCategoryHydrationEntity(providerId, categoryId))
                        .let { it.copy(lastStatus = "FAILED", lastError = failure.message, failureCount = it.failureCount + 1) }
                )
            }
        }
    }
}

/**
 * An unknown provider id starts nothing. Because allowEmptyPreview is true, failures on this path
 * are never stored.
 */
internal fun SeriesRepositoryImpl.requestCategoryHydration(providerId: Long, categoryId: Long, request: VodCategoryHydrationRequest) {
    hydrationScope.launch {
        loadCompatibilityProvider(providerId)?.let { provider ->
            triggerSeriesCategoryHydration(providerId, categoryId, provider, Int.MAX_VALUE, true)
        }
    }
}

private suspend fun SeriesRepositoryImpl.hydrateStalkerSeriesCategory(provider: LegacyProvider, categoryId: Long) {
    val stored = seriesCategoryHydrationDao.observe(provider.id, categoryId).first()
    if (stored?.isComplete == true) return
    val client = createStalkerProvider(provider.id)
    // Resumes after the stored lastSuccessfulPage, or at page 1 when there is no row.
    var page = (stored?.lastSuccessfulPage ?: 0) + 1
    while (true) {
        val startedAt = System.currentTimeMillis()
        val result = when (val fetched = StalkerSeriesPageFetcher.fetch(provider, client, categoryId, page)) {
            is Result.Success -> fetched.data
            is Result.Error -> throw fetched.exception ?: IllegalStateException(fetched.message)
            Result.Loading -> return
        }
        // A page past the reported total is written as the last page. Page 6 when the panel
        // reports 5 is stored as page 6 of 6, and because page > 1 it counts as complete.
        writeSeriesPage(provider.id, categoryId, result.items, result.advertisedTotalItems, page, maxOf(result.totalPages, page), startedAt)
        // The walk ends on an empty page or once page reaches the reported totalPages.
        if (result.items.isEmpty() || page >= result.totalPages) return
        page++
    }
}

internal suspend fun SeriesRepositoryImpl.fetchSeriesBrowseResult(query: LibraryBrowseQuery): PagedResult<Series> {
    val search = query.searchQuery.trim()
    val rows = when {
        search.length >= 2 || query.categoryId == null -> seriesDao.searchByName(query.providerId, search, Int.MAX_VALUE).first()
            .filter { query.categoryId == null || it.categoryId == query.categoryId }
        else -> seriesDao.getByCategory(query.providerId, query.categoryId).first()
    }
    val level = preferencesRepository.parentalControlLevel.first()
    // Level 3 or above hides user-protected series; at level 2 they are kept.
    val series = rows.filterNot { level >= 3 && it.isUserProtected }.map { it.toDomain() }
    val sorted = when (query.sortBy) {
        // Series have no last-watched order, so LAST_WATCHED keeps the DAO's order.
        LibrarySortBy.LIBRARY, LibrarySortBy.LAST_WATCHED -> series
        LibrarySortBy.TITLE -> series.sortedBy { it.name.lowercase() }
        LibrarySortBy.RATING -> series.sortedByDescending { it.rating }
    }
    return PagedResult(sorted)
}
