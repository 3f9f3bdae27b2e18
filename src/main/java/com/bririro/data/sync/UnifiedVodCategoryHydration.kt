/*
 * Stores one accepted page of a unified VOD category, where films and series share a category.
 * Items are upserted and the page's catalog entries are replaced. A hydration record is then
 * rebuilt from this page and the previous record, placed in the caller's Ref and persisted.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.MovieEntity
import com.bririro.data.local.entity.SeriesEntity
import com.bririro.data.local.entity.VodCatalogEntryEntity
import com.bririro.data.local.entity.VodCategoryHydrationEntity
import com.bririro.data.remote.stalker.StalkerPagedResult
import com.bririro.data.remote.stalker.StalkerVodCatalogItem
import kotlin.jvm.internal.Ref

internal suspend fun VodCategoryHydrationCoordinator.hydrateUnifiedVodCategoryPage(
    providerId: Long,
    pageMovies: List<MovieEntity>,
    pageSeries: List<SeriesEntity>,
    categoryId: Long,
    acceptedPage: StalkerPagedResult<StalkerVodCatalogItem>,
    pageCatalogEntries: List<VodCatalogEntryEntity>,
    hydration: Ref.ObjectRef<VodCategoryHydrationEntity?>,
    boundaryReconciled: Boolean,
    attemptAt: Long,
    truncated: Boolean,
    terminationReason: String?,
    pageFingerprint: String
) {
        movieDao.upsertCategoryPage(providerId = providerId, items = pageMovies)
        seriesDao.upsertCategoryPage(providerId = providerId, items = pageSeries)
        vodCatalogEntryDao.replacePage(
            providerId = providerId,
            categoryId = categoryId,
            page = acceptedPage.page,
            items = pageCatalogEntries
        )
        // Counted after the page replacement, over the whole category rather than only this page.
        val fetchedCatalogEntries = vodCatalogEntryDao.countByCategory(providerId, categoryId)
        // Captured before the Ref is overwritten so the start fields carry over. If the previous
        // record started at page 1 and this is page 4, requestedStartPage stays 1 while
        // highestCompletedLogicalPage becomes 4; with no previous record, all three become 4.
        val previousHydration = hydration.element
        // hasMovies and hasSeries can turn on but never back off, and the trailing positional
        // values 0L, 0 and 3 are the same on every page.
        hydration.element = VodCategoryHydrationEntity(
            providerId = providerId,
            categoryId = categoryId,
            requestedStartPage = previousHydration?.requestedStartPage ?: acceptedPage.page,
            firstFetchedLogicalPage = previousHydration?.firstFetchedLogicalPage ?: acceptedPage.page,
            highestCompletedLogicalPage = acceptedPage.page,
            advertisedTotalPages = acceptedPage.totalPages,
            advertisedTotalItems = acceptedPage.advertisedTotalItems,
            advertisedTotalProviderPages = acceptedPage.advertisedTotalPages,
            effectivePageSize = acceptedPage.pageSize,
            fetchedCatalogEntries = fetchedCatalogEntries,
            completeScanCoverage = boundaryReconciled,
            hasMovies = previousHydration?.hasMovies == true || pageMovies.isNotEmpty(),
            hasSeries = previousHydration?.hasSeries == true || pageSeries.isNotEmpty(),
            attemptedAt = attemptAt,
            terminationStatus = if (truncated) "TRUNCATED" else "SUCCESS",
            terminationReason = terminationReason,
            0L,
            0,
            3,
            pageFingerprint
        )
        // The non-null assertion holds because the value was assigned just above.
        vodCategoryHydrationDao.upsert(hydration.element!!)
}
