/*
 * Reads episodes by id or by series, in season then episode order, and bulk-inserts or deletes a
 * provider's episodes.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.bririro.data.local.entity.EpisodeEntity

@Dao
interface EpisodeDao {
    @Query("SELECT * FROM episodes WHERE id = :id")
    suspend fun getById(id: Long): EpisodeEntity?

    @Query("SELECT * FROM episodes WHERE seriesId = :seriesId ORDER BY seasonNumber, episodeNumber")
    suspend fun getBySeries(seriesId: Long): List<EpisodeEntity>

    /**
     * Removes the episodes of every series of the provider at once.
     */
    @Query("DELETE FROM episodes WHERE providerId = :providerId")
    suspend fun deleteByProvider(providerId: Long)

    @Insert
    suspend fun insertAll(episodes: List<EpisodeEntity>)
}
