/*
 * Exposes the VOD catalog as flows over the stored category, catalog-entry, movie, series and
 * hydration tables; each flow re-emits when any table it combines changes. Catalog entries are
 * resolved against the movie and series tables in batches, and stored hydration rows are mapped
 * into the domain's hydration summary.
 */
package com.bririro.data.repository

import com.bririro.data.local.dao.CategoryDao
import com.bririro.data.local.dao.MovieDao
import com.bririro.data.local.dao.SeriesDao
import com.bririro.data.local.dao.VodCatalogEntryDao
import com.bririro.data.local.dao.VodCategoryHydrationDao
import com.bririro.data.local.entity.VodCatalogEntryEntity
import com.bririro.data.local.entity.VodCategoryHydrationEntity
import com.bririro.data.mapper.toDomain
import com.bririro.domain.model.Category
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.VodCatalogItem
import com.bririro.domain.model.VodCategoryHydration
import com.bririro.domain.repository.VodRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest

/**
 * The unified VOD catalog: its categories are the provider's movie categories, then the series
 * categories that no movie category shares an id with, and a
 * category's items come from vod_catalog_entries, each naming a movie by its stream id or a series
 * by its series id, in page and position order. A category without entries shows the movies, then
 * the series, stored under it.
 */
@Singleton
class VodRepositoryImpl @Inject constructor(
    private val categoryDao: CategoryDao,
    private val vodCatalogEntryDao: VodCatalogEntryDao,
    private val vodCategoryHydrationDao: VodCategoryHydrationDao,
    private val movieDao: MovieDao,
    private val seriesDao: SeriesDao
) : VodRepository {
    /**
     * Re-emits when either category list changes, with movie categories first in DAO order.
     */
    override fun getCategories(providerId: Long): Flow<List<Category>> =
        combine(
            categoryDao.getByProviderAndType(providerId, ContentType.MOVIE.name),
            categoryDao.getByProviderAndType(providerId, ContentType.SERIES.name)
        ) { movieRows, seriesRows ->
            // A series category under a movie category's id is that same category.
            val movieIds = movieRows.map { it.categoryId }.toSet()
            (movieRows + seriesRows.filter { it.categoryId !in movieIds }).map { it.toDomain() }
        }

    /**
     * The first emission waits until all three sources have emitted. mapLatest cancels a resolve
     * that is still running when newer data arrives, so only the newest lists are emitted.
     */
    override fun getCategoryItems(providerId: Long, categoryId: Long): Flow<List<VodCatalogItem>> =
        combine(
            vodCatalogEntryDao.getByCategory(providerId, categoryId),
            movieDao.getByCategory(providerId, categoryId),
            seriesDao.getByCategory(providerId, categoryId)
        ) { entries, movies, series -> Triple(entries, movies, series) }
            .mapLatest { (entries, movies, series) ->
                if (entries.isNotEmpty()) {
                    resolve(providerId, entries)
                } else {
                    // Fallback items carry the movie's addedAt or the series' lastModified.
                    movies.map { VodCatalogItem.MovieItem(it.toDomain(), it.addedAt) } +
                        series.map { VodCatalogItem.SeriesItem(it.toDomain(), it.lastModified) }
                }
            }

    /**
     * The limit is applied after the whole list is built: limit 0 gives an empty list, and a limit
     * above the size returns everything.
     */
    override fun getCategoryPreview(providerId: Long, categoryId: Long, limit: Int): Flow<List<VodCatalogItem>> =
        getCategoryItems(providerId, categoryId).map { it.take(limit) }

    /**
     * A category with no stored hydration row maps to null.
     */
    override fun observeHydration(providerId: Long, categoryId: Long): Flow<VodCategoryHydration?> =
        vodCategoryHydrationDao.observe(providerId, categoryId).map { it?.toDomainHydration() }

    /**
     * Entries whose movie or series is no longer stored are left out.
     */
    private suspend fun resolve(providerId: Long, entries: List<VodCatalogEntryEntity>): List<VodCatalogItem> {
        // Ids are de-duplicated, so an item named by several entries is looked up once.
        val movieIds = entries.filter { it.contentType == ContentType.MOVIE }.map { it.itemId }.distinct()
        val seriesIds = entries.filter { it.contentType == ContentType.SERIES }.map { it.itemId }.distinct()
        // At most 500 ids go into each DAO call; 1,200 ids make three calls of 500, 500 and 200.
        val movies = movieIds.chunked(500).flatMap { movieDao.getByStreamIds(providerId, it) }.associateBy { it.streamId }
        val series = seriesIds.chunked(500).flatMap { seriesDao.getBySeriesIds(providerId, it) }.associateBy { it.seriesId }
        // Entry order is kept, and content types other than MOVIE and SERIES are dropped. When two
        // items share a stableId, only the first is kept.
        return entries.mapNotNull { entry ->
            when (entry.contentType) {
                ContentType.MOVIE -> movies[entry.itemId]?.let { VodCatalogItem.MovieItem(it.toDomain(), it.addedAt) }
                ContentType.SERIES -> series[entry.itemId]?.let { VodCatalogItem.SeriesItem(it.toDomain(), it.lastModified) }
                else -> null
            }
        }.distinctBy { it.stableId }
    }

    /**
     * usedStaleData is true whenever any entries were fetched. hasSuccessfulSync covers SUCCESS
     * and TRUNCATED. lastError holds terminationReason only for FAILED and is null otherwise.
     */
    private fun VodCategoryHydrationEntity.toDomainHydration(): VodCategoryHydration = VodCategoryHydration(
        lastSuccessfulPage = highestCompletedLogicalPage,
        totalPages = advertisedTotalPages,
        advertisedTotalItems = advertisedTotalItems,
        advertisedTotalPages = advertisedTotalProviderPages,
        itemCount = fetchedCatalogEntries,
        isComplete = completeScanCoverage,
        isTruncated = terminationStatus == "TRUNCATED",
        usedStaleData = fetchedCatalogEntries > 0,
        hasSuccessfulSync = terminationStatus == "SUCCESS" || terminationStatus == "TRUNCATED",
        lastError = terminationReason.takeIf { terminationStatus == "FAILED" },
        pageSize = effectivePageSize
    )
}
