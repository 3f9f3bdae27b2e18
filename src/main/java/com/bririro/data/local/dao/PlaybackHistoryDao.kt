/*
 * Room access to playback history, written one entry at a time and read either as full rows or as
 * lighter recently-watched projections. The three recently-watched reads differ only in their
 * provider filter: none, one provider, or a list of providers. Each orders by lastWatchedAt,
 * newest first, and breaks ties by descending id so that equal timestamps keep a stable order.
 * Flow reads re-emit whenever the table changes, while the suspend reads run once.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bririro.data.local.entity.PlaybackHistoryEntity
import com.bririro.data.local.entity.PlaybackHistoryLiteEntity
import com.bririro.domain.model.ContentType
import kotlinx.coroutines.flow.Flow

/**
 * Lists come most recently watched first.
 */
@Dao
interface PlaybackHistoryDao {
    /**
     * An entry for the same provider, content type and content id is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(entry: PlaybackHistoryEntity)

    /**
     * Ordered by row id rather than by watch time, unlike the recently-watched reads below.
     */
    @Query("SELECT * FROM playback_history ORDER BY id")
    suspend fun getAllSync(): List<PlaybackHistoryEntity>

    /**
     * Returns null when no entry matches the provider, content type and content id.
     */
    @Query("SELECT * FROM playback_history WHERE providerId = :providerId AND contentType = :contentType AND contentId = :contentId")
    suspend fun get(providerId: Long, contentType: ContentType, contentId: Long): PlaybackHistoryEntity?

    @Query(
        """
        SELECT id, providerId, contentId, contentType, title, streamUrl, resumePositionMs, totalDurationMs, lastWatchedAt,
            watchCount, watchedStatus, seriesId, seasonNumber, episodeNumber
        FROM playback_history ORDER BY lastWatchedAt DESC, id DESC LIMIT :limit
        """
    )
    /**
     * Selects only the columns that PlaybackHistoryLiteEntity maps. Example: with limit 2 and rows
     * watched at 300, 300 and 100 with ids 4, 7 and 9, the result is id 7 and then id 4.
     */
    fun getRecentlyWatched(limit: Int): Flow<List<PlaybackHistoryLiteEntity>>

    @Query(
        """
        SELECT id, providerId, contentId, contentType, title, streamUrl, resumePositionMs, totalDurationMs, lastWatchedAt,
            watchCount, watchedStatus, seriesId, seasonNumber, episodeNumber
        FROM playback_history WHERE providerId = :providerId ORDER BY lastWatchedAt DESC, id DESC LIMIT :limit
        """
    )
    /**
     * Same ordering and limit as getRecentlyWatched, but only for one provider.
     */
    fun getRecentlyWatchedByProvider(providerId: Long, limit: Int): Flow<List<PlaybackHistoryLiteEntity>>

    @Query(
        """
        SELECT id, providerId, contentId, contentType, title, streamUrl, resumePositionMs, totalDurationMs, lastWatchedAt,
            watchCount, watchedStatus, seriesId, seasonNumber, episodeNumber
        FROM playback_history WHERE providerId IN (:providerIds) ORDER BY lastWatchedAt DESC, id DESC LIMIT :limit
        """
    )
    /**
     * An empty providerIds list makes the IN test match nothing, so the Flow emits empty lists.
     */
    fun getRecentlyWatchedByProviders(providerIds: List<Long>, limit: Int): Flow<List<PlaybackHistoryLiteEntity>>

    /**
     * Does nothing if no entry matches.
     */
    @Query("DELETE FROM playback_history WHERE providerId = :providerId AND contentType = :contentType AND contentId = :contentId")
    suspend fun delete(providerId: Long, contentType: ContentType, contentId: Long)

    /**
     * Clears the history of every provider, not of just one.
     */
    @Query("DELETE FROM playback_history")
    suspend fun deleteAll()
}
