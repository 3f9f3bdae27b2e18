/*
 * Stores guide programmes per provider and channel key, clears them by channel or by provider, and
 * reads those that overlap a time window.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.bririro.data.local.entity.ProgramEntity

@Dao
interface ProgramDao {
    /**
     * Programmes of the given guide keys that overlap [startTime, endTime), in start order.
     */
    @Query(
        """
        SELECT * FROM programs
        WHERE providerId = :providerId AND channelId IN (:channelIds) AND endTime > :startTime AND startTime < :endTime
        ORDER BY startTime
        """
    )
    /**
     * Keeps a programme when it ends after startTime and starts before endTime. For a window of
     * 10:30 to 12:00, a programme from 10:00 to 11:00 matches, but one ending at exactly 10:30
     * does not.
     */
    suspend fun getForChannelsSync(providerId: Long, channelIds: List<String>, startTime: Long, endTime: Long): List<ProgramEntity>

    @Query("DELETE FROM programs WHERE providerId = :providerId AND channelId = :channelId")
    suspend fun deleteForChannel(providerId: Long, channelId: String)

    /**
     * Uses Room's default ABORT strategy, so any conflicting row fails the whole insert.
     */
    @Insert
    suspend fun insertAll(programs: List<ProgramEntity>)

    /**
     * Counts rows across all of the provider's channels.
     */
    @Query("SELECT COUNT(*) FROM programs WHERE providerId = :providerId")
    suspend fun countByProvider(providerId: Long): Int

    @Query("DELETE FROM programs WHERE providerId = :providerId")
    suspend fun deleteByProvider(providerId: Long)
}
