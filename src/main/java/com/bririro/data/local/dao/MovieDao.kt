/*
 * Stores a provider's movies and reads them either as full entities or as browse rows joined to
 * their MOVIE category for its name. upsertCategoryPage merges fetched pages through
 * getByStreamIds, updateAll and insertAll inside one transaction, keeping local state per stream
 * id. restoreWatchProgress copies watch state in from playback_history. The browse queries share
 * one LEFT JOIN, so a movie without a matching category still appears with a null categoryName,
 * and its isAdult and isUserProtected come from the movie row alone.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.bririro.data.local.entity.CategoryCount
import com.bririro.data.local.entity.MovieBrowseEntity
import com.bririro.data.local.entity.MovieEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MovieDao {
    @Query("SELECT * FROM movies WHERE id = :id")
    suspend fun getById(id: Long): MovieEntity?

    @Query("SELECT * FROM movies WHERE providerId = :providerId AND streamId IN (:streamIds)")
    suspend fun getByStreamIds(providerId: Long, streamIds: List<Long>): List<MovieEntity>

    /**
     * Uses the default ABORT strategy, so within upsertCategoryPage a clashing row rolls back the
     * whole transaction.
     */
    @Insert
    suspend fun insertAll(movies: List<MovieEntity>)

    /**
     * Room matches each row by primary key, which is why known rows get the stored id first.
     */
    @Update
    suspend fun updateAll(movies: List<MovieEntity>)

    /**
     * Stores one fetched page of a category under providerId. A movie already stored under its
     * stream id keeps its row id, protection flag and watch state; the rest comes from the page.
     */
    @Transaction
    suspend fun upsertCategoryPage(providerId: Long, items: List<MovieEntity>) {
        // distinctBy keeps the first item per stream id, and chunks of 500 keep each IN list of
        // getByStreamIds to at most 500 values. For page stream ids [5, 5, 9] with 9 stored under
        // id 40: 9 is updated as row 40 and one 5 is inserted.
        items.distinctBy { it.streamId }.chunked(500).forEach { chunk ->
            val existing = getByStreamIds(providerId, chunk.map { it.streamId }).associateBy { it.streamId }
            // providerId is set before the split, so the page's own providerId values never reach
            // the database.
            val (known, fresh) = chunk.map { it.copy(providerId = providerId) }
                .partition { existing.containsKey(it.streamId) }
            updateAll(
                known.map { item ->
                    val stored = existing.getValue(item.streamId)
                    item.copy(
                        id = stored.id,
                        isUserProtected = stored.isUserProtected,
                        watchProgress = stored.watchProgress,
                        lastWatchedAt = stored.lastWatchedAt
                    )
                }
            )
            // Fresh rows are inserted with id 0, whatever id the page carried.
            insertAll(fresh.map { it.copy(id = 0) })
        }
    }

    /**
     * Counts the category's movie rows only, with no join to categories.
     */
    @Query("SELECT COUNT(*) FROM movies WHERE providerId = :providerId AND categoryId = :categoryId")
    fun getCountByCategory(providerId: Long, categoryId: Long): Flow<Int>

    /**
     * The first limit movies of a category in stored order.
     */
    @Query(
        """
        SELECT m.id, m.streamId, m.name, m.posterUrl, m.categoryId, cat.name AS categoryName, m.year, m.rating,
            m.tmdbId, m.containerExtension, m.addedAt, m.lastWatchedAt, m.providerId, m.isAdult, m.isUserProtected
        FROM movies m
        LEFT JOIN categories cat
            ON cat.providerId = m.providerId AND cat.type = 'MOVIE' AND cat.categoryId = m.categoryId
        WHERE m.providerId = :providerId AND m.categoryId = :categoryId
        ORDER BY m.id
        LIMIT :limit
        """
    )
    /**
     * Ordered by id, so the preview shows the earliest stored rows of the category.
     */
    fun getByCategoryPreview(providerId: Long, categoryId: Long, limit: Int): Flow<List<MovieBrowseEntity>>

    /**
     * Copies resume position and last-watched time from playback history back onto the
     * provider's movies, matching a history entry by row id or by the provider's stream id.
     */
    @Query(
        """
        UPDATE movies SET
            watchProgress = (
                SELECT h.resumePositionMs FROM playback_history h
                WHERE h.providerId = movies.providerId AND h.contentType = 'MOVIE'
                    AND (h.contentId = movies.id OR h.remoteContentId = CAST(movies.streamId AS TEXT))
                ORDER BY h.lastWatchedAt DESC LIMIT 1
            ),
            lastWatchedAt = (
                SELECT h.lastWatchedAt FROM playback_history h
                WHERE h.providerId = movies.providerId AND h.contentType = 'MOVIE'
                    AND (h.contentId = movies.id OR h.remoteContentId = CAST(movies.streamId AS TEXT))
                ORDER BY h.lastWatchedAt DESC LIMIT 1
            )
        WHERE providerId = :providerId AND EXISTS (
            SELECT 1 FROM playback_history h
            WHERE h.providerId = movies.providerId AND h.contentType = 'MOVIE'
                AND (h.contentId = movies.id OR h.remoteContentId = CAST(movies.streamId AS TEXT))
        )
        """
    )
    /**
     * Both subqueries take the history row with the latest lastWatchedAt; for example, streamId
     * 123 matches remoteContentId '123'. The EXISTS filter limits the update to movies with some
     * history, so the others keep their values instead of becoming NULL.
     */
    suspend fun restoreWatchProgress(providerId: Long)

    /**
     * Movies with a null categoryId are left out; Room maps the item_count alias onto
     * CategoryCount by column name.
     */
    @Query("SELECT categoryId, COUNT(*) AS item_count FROM movies WHERE providerId = :providerId AND categoryId IS NOT NULL GROUP BY categoryId")
    fun getCategoryCounts(providerId: Long): Flow<List<CategoryCount>>

    @Query("SELECT COUNT(*) FROM movies WHERE providerId = :providerId")
    fun getCount(providerId: Long): Flow<Int>

    @Query(
        """
        SELECT m.id, m.streamId, m.name, m.posterUrl, m.categoryId, cat.name AS categoryName, m.year, m.rating,
            m.tmdbId, m.containerExtension, m.addedAt, m.lastWatchedAt, m.providerId, m.isAdult, m.isUserProtected
        FROM movies m
        LEFT JOIN categories cat
            ON cat.providerId = m.providerId AND cat.type = 'MOVIE' AND cat.categoryId = m.categoryId
        WHERE m.id IN (:ids)
        """
    )
    /**
     * There is no ORDER BY, so rows come in no fixed order, and ids of any provider are included.
     */
    fun getBrowseByIds(ids: List<Long>): Flow<List<MovieBrowseEntity>>

    @Query(
        """
        SELECT m.id, m.streamId, m.name, m.posterUrl, m.categoryId, cat.name AS categoryName, m.year, m.rating,
            m.tmdbId, m.containerExtension, m.addedAt, m.lastWatchedAt, m.providerId, m.isAdult, m.isUserProtected
        FROM movies m
        LEFT JOIN categories cat
            ON cat.providerId = m.providerId AND cat.type = 'MOVIE' AND cat.categoryId = m.categoryId
        WHERE m.providerId = :providerId AND m.tmdbId IN (:tmdbIds)
        ORDER BY m.id
        """
    )
    /**
     * One tmdbId can match several movies; the result holds one row per movie, ordered by id.
     */
    suspend fun getByTmdbIds(providerId: Long, tmdbIds: List<Long>): List<MovieBrowseEntity>

    /**
     * The provider's movies, best rated first; unrated ones (rating 0) are left out.
     */
    @Query(
        """
        SELECT m.id, m.streamId, m.name, m.posterUrl, m.categoryId, cat.name AS categoryName, m.year, m.rating,
            m.tmdbId, m.containerExtension, m.addedAt, m.lastWatchedAt, m.providerId, m.isAdult, m.isUserProtected
        FROM movies m
        LEFT JOIN categories cat
            ON cat.providerId = m.providerId AND cat.type = 'MOVIE' AND cat.categoryId = m.categoryId
        WHERE m.providerId = :providerId AND m.rating > 0
        ORDER BY m.rating DESC, m.id
        LIMIT :limit
        """
    )
    /**
     * Ties on rating are broken by ascending id.
     */
    fun getTopRated(providerId: Long, limit: Int): Flow<List<MovieBrowseEntity>>

    /**
     * The provider's movies, latest added first.
     */
    @Query(
        """
        SELECT m.id, m.streamId, m.name, m.posterUrl, m.categoryId, cat.name AS categoryName, m.year, m.rating,
            m.tmdbId, m.containerExtension, m.addedAt, m.lastWatchedAt, m.providerId, m.isAdult, m.isUserProtected
        FROM movies m
        LEFT JOIN categories cat
            ON cat.providerId = m.providerId AND cat.type = 'MOVIE' AND cat.categoryId = m.categoryId
        WHERE m.providerId = :providerId
        ORDER BY m.addedAt DESC, m.id DESC
        LIMIT :limit
        """
    )
    /**
     * Ties on addedAt put the higher id first.
     */
    fun getFresh(providerId: Long, limit: Int): Flow<List<MovieBrowseEntity>>

    /**
     * Movies whose name contains query (case-insensitive for ASCII), in stored order.
     */
    @Query(
        """
        SELECT m.id, m.streamId, m.name, m.posterUrl, m.categoryId, cat.name AS categoryName, m.year, m.rating,
            m.tmdbId, m.containerExtension, m.addedAt, m.lastWatchedAt, m.providerId, m.isAdult, m.isUserProtected
        FROM movies m
        LEFT JOIN categories cat
            ON cat.providerId = m.providerId AND cat.type = 'MOVIE' AND cat.categoryId = m.categoryId
        WHERE m.providerId = :providerId AND m.name LIKE '%' || :query || '%'
        ORDER BY m.id
        LIMIT :limit
        """
    )
    /**
     * A % or _ inside query acts as a LIKE wildcard, so the query a_c also matches a name
     * containing abc.
     */
    fun searchByName(providerId: Long, query: String, limit: Int): Flow<List<MovieBrowseEntity>>

    @Query(
        """
        SELECT m.id, m.streamId, m.name, m.posterUrl, m.categoryId, cat.name AS categoryName, m.year, m.rating,
            m.tmdbId, m.containerExtension, m.addedAt, m.lastWatchedAt, m.providerId, m.isAdult, m.isUserProtected
        FROM movies m
        LEFT JOIN categories cat
            ON cat.providerId = m.providerId AND cat.type = 'MOVIE' AND cat.categoryId = m.categoryId
        WHERE m.providerId = :providerId AND m.categoryId = :categoryId
        ORDER BY m.id
        """
    )
    /**
     * Returns the whole category without a limit, in the same order as the preview.
     */
    fun getByCategory(providerId: Long, categoryId: Long): Flow<List<MovieBrowseEntity>>
}
