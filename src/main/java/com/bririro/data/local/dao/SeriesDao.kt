/*
 * Room access to a provider's stored series. Fetched category pages are merged in through
 * upsertCategoryPage, which chooses per series id between updating a stored row and inserting a
 * new one. The browse reads return SeriesBrowseEntity rows built from one shared column list. Each
 * LEFT JOINs categories on provider, type 'SERIES' and category id, so a series whose category row
 * is missing still appears, with a null categoryName. The Flow reads re-emit when the tables
 * change, while getById, getBySeriesIds and getByTmdbIds run once.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.bririro.data.local.entity.CategoryCount
import com.bririro.data.local.entity.SeriesBrowseEntity
import com.bririro.data.local.entity.SeriesEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SeriesDao {
    /**
     * Looks up by row id, not by the provider's seriesId.
     */
    @Query("SELECT * FROM series WHERE id = :id")
    suspend fun getById(id: Long): SeriesEntity?

    @Query("SELECT * FROM series WHERE providerId = :providerId AND seriesId IN (:seriesIds)")
    suspend fun getBySeriesIds(providerId: Long, seriesIds: List<Long>): List<SeriesEntity>

    /**
     * Uses the default ABORT strategy, so a conflicting row fails the whole call and, inside
     * upsertCategoryPage, the whole transaction.
     */
    @Insert
    suspend fun insertAll(series: List<SeriesEntity>)

    /**
     * Room matches each item to a stored row by its primary key.
     */
    @Update
    suspend fun updateAll(series: List<SeriesEntity>)

    /**
     * Stores one fetched page of a category under providerId. A series already stored under its
     * series id keeps its row id (and so its episodes) and protection flag.
     */
    @Transaction
    suspend fun upsertCategoryPage(providerId: Long, items: List<SeriesEntity>) {
        // Duplicate series ids collapse to their first occurrence. Chunks of 500 keep each IN list
        // of getBySeriesIds bounded; for example, 1,200 items run as 500, 500 and 200.
        items.distinctBy { it.seriesId }.chunked(500).forEach { chunk ->
            val existing = getBySeriesIds(providerId, chunk.map { it.seriesId }).associateBy { it.seriesId }
            // Every item is stamped with the given providerId before partitioning, so the lookup
            // and the writes use the same provider whatever the item carried.
            val (known, fresh) = chunk.map { it.copy(providerId = providerId) }
                .partition { existing.containsKey(it.seriesId) }
            // Within each chunk, stored series are updated before the new ones are inserted, all
            // inside the one transaction.
            updateAll(
                known.map { item ->
                    val stored = existing.getValue(item.seriesId)
                    // Fetched values overwrite every field except the row id and isUserProtected.
                    // For example, a fetched item with id 0 that matches stored row 42 updates row
                    // 42.
                    item.copy(id = stored.id, isUserProtected = stored.isUserProtected)
                }
            )
            // Clears any id the fetched item carried before it is inserted as a new row.
            insertAll(fresh.map { it.copy(id = 0) })
        }
    }

    /**
     * Emits 0 for an empty or unknown category.
     */
    @Query("SELECT COUNT(*) FROM series WHERE providerId = :providerId AND categoryId = :categoryId")
    fun getCountByCategory(providerId: Long, categoryId: Long): Flow<Int>

    /**
     * The first limit series of a category in stored order.
     */
    @Query(
        """
        SELECT s.id, s.seriesId, s.providerSeriesId, s.name, s.posterUrl, s.categoryId, cat.name AS categoryName,
            s.genre, s.releaseDate, s.rating, s.tmdbId, s.lastModified, s.providerId, s.isAdult, s.isUserProtected,
            s.catalogOrigin, s.episodePlaybackTemplateUrl
        FROM series s
        LEFT JOIN categories cat
            ON cat.providerId = s.providerId AND cat.type = 'SERIES' AND cat.categoryId = s.categoryId
        WHERE s.providerId = :providerId AND s.categoryId = :categoryId
        ORDER BY s.id
        LIMIT :limit
        """
    )
    /**
     * Stored order here means ascending row id, so earlier-inserted series come first.
     */
    fun getByCategoryPreview(providerId: Long, categoryId: Long, limit: Int): Flow<List<SeriesBrowseEntity>>

    /**
     * Series with a null categoryId are left out, and categories with no series get no entry
     * rather than a count of 0. The alias item_count is how Room maps the count onto
     * CategoryCount.
     */
    @Query("SELECT categoryId, COUNT(*) AS item_count FROM series WHERE providerId = :providerId AND categoryId IS NOT NULL GROUP BY categoryId")
    fun getCategoryCounts(providerId: Long): Flow<List<CategoryCount>>

    /**
     * Counts all of the provider's series, whatever their category.
     */
    @Query("SELECT COUNT(*) FROM series WHERE providerId = :providerId")
    fun getCount(providerId: Long): Flow<Int>

    @Query(
        """
        SELECT s.id, s.seriesId, s.providerSeriesId, s.name, s.posterUrl, s.categoryId, cat.name AS categoryName,
            s.genre, s.releaseDate, s.rating, s.tmdbId, s.lastModified, s.providerId, s.isAdult, s.isUserProtected,
            s.catalogOrigin, s.episodePlaybackTemplateUrl
        FROM series s
        LEFT JOIN categories cat
            ON cat.providerId = s.providerId AND cat.type = 'SERIES' AND cat.categoryId = s.categoryId
        WHERE s.id IN (:ids)
        """
    )
    /**
     * There is no provider filter and no ORDER BY, so the order need not follow ids. An empty ids
     * list matches nothing.
     */
    fun getBrowseByIds(ids: List<Long>): Flow<List<SeriesBrowseEntity>>

    @Query(
        """
        SELECT s.id, s.seriesId, s.providerSeriesId, s.name, s.posterUrl, s.categoryId, cat.name AS categoryName,
            s.genre, s.releaseDate, s.rating, s.tmdbId, s.lastModified, s.providerId, s.isAdult, s.isUserProtected,
            s.catalogOrigin, s.episodePlaybackTemplateUrl
        FROM series s
        LEFT JOIN categories cat
            ON cat.providerId = s.providerId AND cat.type = 'SERIES' AND cat.categoryId = s.categoryId
        WHERE s.providerId = :providerId AND s.tmdbId IN (:tmdbIds)
        ORDER BY s.id
        """
    )
    /**
     * Every series sharing a requested tmdbId is returned, and series with a null tmdbId never
     * match.
     */
    suspend fun getByTmdbIds(providerId: Long, tmdbIds: List<Long>): List<SeriesBrowseEntity>

    /**
     * The provider's series, best rated first; unrated ones (rating 0) are left out.
     */
    @Query(
        """
        SELECT s.id, s.seriesId, s.providerSeriesId, s.name, s.posterUrl, s.categoryId, cat.name AS categoryName,
            s.genre, s.releaseDate, s.rating, s.tmdbId, s.lastModified, s.providerId, s.isAdult, s.isUserProtected,
            s.catalogOrigin, s.episodePlaybackTemplateUrl
        FROM series s
        LEFT JOIN categories cat
            ON cat.providerId = s.providerId AND cat.type = 'SERIES' AND cat.categoryId = s.categoryId
        WHERE s.providerId = :providerId AND s.rating > 0
        ORDER BY s.rating DESC, s.id
        LIMIT :limit
        """
    )
    /**
     * Series with equal ratings fall back to ascending row id.
     */
    fun getTopRated(providerId: Long, limit: Int): Flow<List<SeriesBrowseEntity>>

    /**
     * The provider's series, latest modified first.
     */
    @Query(
        """
        SELECT s.id, s.seriesId, s.providerSeriesId, s.name, s.posterUrl, s.categoryId, cat.name AS categoryName,
            s.genre, s.releaseDate, s.rating, s.tmdbId, s.lastModified, s.providerId, s.isAdult, s.isUserProtected,
            s.catalogOrigin, s.episodePlaybackTemplateUrl
        FROM series s
        LEFT JOIN categories cat
            ON cat.providerId = s.providerId AND cat.type = 'SERIES' AND cat.categoryId = s.categoryId
        WHERE s.providerId = :providerId
        ORDER BY s.lastModified DESC, s.id DESC
        LIMIT :limit
        """
    )
    /**
     * Series with equal lastModified put the newer row id first.
     */
    fun getFresh(providerId: Long, limit: Int): Flow<List<SeriesBrowseEntity>>

    /**
     * Series whose name contains query (case-insensitive for ASCII), in stored order.
     */
    @Query(
        """
        SELECT s.id, s.seriesId, s.providerSeriesId, s.name, s.posterUrl, s.categoryId, cat.name AS categoryName,
            s.genre, s.releaseDate, s.rating, s.tmdbId, s.lastModified, s.providerId, s.isAdult, s.isUserProtected,
            s.catalogOrigin, s.episodePlaybackTemplateUrl
        FROM series s
        LEFT JOIN categories cat
            ON cat.providerId = s.providerId AND cat.type = 'SERIES' AND cat.categoryId = s.categoryId
        WHERE s.providerId = :providerId AND s.name LIKE '%' || :query || '%'
        ORDER BY s.id
        LIMIT :limit
        """
    )
    /**
     * Since no ESCAPE clause is given, % and _ inside query act as wildcards, and an empty query
     * matches every series up to limit.
     */
    fun searchByName(providerId: Long, query: String, limit: Int): Flow<List<SeriesBrowseEntity>>

    @Query(
        """
        SELECT s.id, s.seriesId, s.providerSeriesId, s.name, s.posterUrl, s.categoryId, cat.name AS categoryName,
            s.genre, s.releaseDate, s.rating, s.tmdbId, s.lastModified, s.providerId, s.isAdult, s.isUserProtected,
            s.catalogOrigin, s.episodePlaybackTemplateUrl
        FROM series s
        LEFT JOIN categories cat
            ON cat.providerId = s.providerId AND cat.type = 'SERIES' AND cat.categoryId = s.categoryId
        WHERE s.providerId = :providerId AND s.categoryId = :categoryId
        ORDER BY s.id
        """
    )
    /**
     * Same filter and order as getByCategoryPreview, but with no limit.
     */
    fun getByCategory(providerId: Long, categoryId: Long): Flow<List<SeriesBrowseEntity>>
}
