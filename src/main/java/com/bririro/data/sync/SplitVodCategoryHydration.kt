/*
 * Writes one accepted page of a split-layout VOD category. Movies are upserted, and series found
 * on the page are filed under a separate series category. Per-category counts are then re-read and
 * hydration records for both sides are stored. Items are written before the counts are read, so
 * each itemCount includes this page. The new movie count and movie hydration record go back to the
 * caller through the two Ref holders.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.MovieCategoryHydrationEntity
import com.bririro.data.local.entity.MovieEntity
import com.bririro.data.local.entity.SeriesCategoryHydrationEntity
import com.bririro.data.local.entity.SeriesEntity
import com.bririro.data.remote.stalker.StalkerPagedResult
import com.bririro.data.remote.stalker.StalkerVodCatalogItem
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.SeriesCatalogOrigin
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.first

/**
 * When truncated is true, both records are marked TRUNCATED instead of SUCCESS. terminationReason
 * is stored as lastError in either case, and the page number, totals and fingerprint all come from
 * acceptedPage.
 */
internal suspend fun VodCategoryHydrationCoordinator.hydrateSplitVodCategoryPage(
    providerId: Long,
    movies: List<MovieEntity>,
    incomingSeries: List<SeriesEntity>,
    movieCategory: CategoryEntity,
    seriesCategoryId: Long,
    movieCount: Ref.IntRef,
    movieCategoryId: Long,
    hydration: Ref.ObjectRef<MovieCategoryHydrationEntity?>,
    attemptAt: Long,
    truncated: Boolean,
    terminationReason: String?,
    acceptedPage: StalkerPagedResult<StalkerVodCatalogItem>,
    pageComplete: Boolean,
    acceptedFingerprint: String,
    existingSeriesHydration: SeriesCategoryHydrationEntity?
) {
        movieDao.upsertCategoryPage(providerId = providerId, items = movies)
        if (incomingSeries.isNotEmpty()) {
            // Mirror the movie category as a series category for the series found on this page
            categoryDao.insertAll(
                listOf(
                    CategoryEntity(
                        categoryId = seriesCategoryId,
                        name = movieCategory.name,
                        parentId = movieCategory.parentId,
                        type = ContentType.SERIES,
                        providerId = providerId,
                        providerOrder = movieCategory.providerOrder,
                        isAdult = movieCategory.isAdult,
                        isUserProtected = movieCategory.isUserProtected
                    )
                )
            )
        }
        // Looks up the stored rows for the incoming ids and keys them by seriesId; when there are
        // no incoming series, the id list is empty.
        val existingSeriesMap = seriesDao.getBySeriesIds(providerId, incomingSeries.map { it.seriesId })
            .associateBy { it.seriesId }
        // Never overwrite series that came from the native catalog
        val safeSeries = incomingSeries.filterNot { incoming ->
            existingSeriesMap[incoming.seriesId]?.catalogOrigin == SeriesCatalogOrigin.NATIVE
        }
        // Example: of 5 incoming series, 2 are stored as NATIVE, so 3 are upserted and the 2
        // stored rows are left as they are.
        seriesDao.upsertCategoryPage(providerId = providerId, items = safeSeries)

        // The counts are taken after the upserts so they include this page. first() reads the
        // current value of each count flow without collecting it further, and writing into the Ref
        // hands the count back to the caller.
        movieCount.element = movieDao.getCountByCategory(providerId, movieCategoryId).first()
        val seriesCount = seriesDao.getCountByCategory(providerId, seriesCategoryId).first()
        // Because the page was accepted, the same page number is recorded as attempted, loaded and
        // successful, and the retry budget is reset to 3.
        val movieHydration = MovieCategoryHydrationEntity(
            providerId = providerId,
            categoryId = movieCategoryId,
            lastHydratedAt = attemptAt,
            itemCount = movieCount.element,
            lastStatus = if (truncated) "TRUNCATED" else "SUCCESS",
            lastError = terminationReason,
            lastAttemptedPage = acceptedPage.page,
            lastLoadedPage = acceptedPage.page,
            lastSuccessfulPage = acceptedPage.page,
            totalPages = acceptedPage.totalPages,
            advertisedTotalItems = acceptedPage.advertisedTotalItems,
            advertisedTotalPages = acceptedPage.advertisedTotalPages,
            isComplete = pageComplete,
            pageSize = acceptedPage.pageSize,
            retryBudgetRemaining = 3,
            lastPageFingerprint = acceptedFingerprint
        )
        // Set before the write, so the caller's holder already points to this page's record.
        hydration.element = movieHydration
        movieCategoryHydrationDao.upsert(movieHydration)

        // A category whose pages never held series gets no series record. Once one exists, it is
        // refreshed on every later page, even a page without series, so its page progress moves
        // with the movie record.
        if (incomingSeries.isNotEmpty() || existingSeriesHydration != null) {
            seriesCategoryHydrationDao.upsert(
                SeriesCategoryHydrationEntity(
                    providerId = providerId,
                    categoryId = seriesCategoryId,
                    lastHydratedAt = attemptAt,
                    itemCount = seriesCount,
                    lastStatus = if (truncated) "TRUNCATED" else "SUCCESS",
                    lastError = terminationReason,
                    lastAttemptedPage = acceptedPage.page,
                    lastLoadedPage = acceptedPage.page,
                    lastSuccessfulPage = acceptedPage.page,
                    totalPages = acceptedPage.totalPages,
                    advertisedTotalItems = acceptedPage.advertisedTotalItems,
                    advertisedTotalPages = acceptedPage.advertisedTotalPages,
                    isComplete = pageComplete,
                    pageSize = acceptedPage.pageSize,
                    retryBudgetRemaining = 3,
                    lastPageFingerprint = acceptedFingerprint
                )
            )
        }
}
