/*
 * Stores EPG programmes per source and reads those of given XMLTV channels within a time window.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.bririro.data.local.entity.EpgProgrammeEntity

@Dao
interface EpgProgrammeDao {
    /**
     * Programmes of the given XMLTV channels that overlap [startTime, endTime), in start order.
     */
    @Query(
        """
        SELECT * FROM epg_programmes
        WHERE epgSourceId = :epgSourceId AND xmltvChannelId IN (:xmltvChannelIds)
            AND endTime > :startTime AND startTime < :endTime
        ORDER BY startTime
        """
    )
    /**
     * Overlap test with window [100, 200): a programme from 50 to 120 is included, while one
     * ending at 100 or starting at 200 is not.
     */
    suspend fun getForChannels(epgSourceId: Long, xmltvChannelIds: List<String>, startTime: Long, endTime: Long): List<EpgProgrammeEntity>

    @Insert
    suspend fun insertAll(programmes: List<EpgProgrammeEntity>)

    @Query("DELETE FROM epg_programmes WHERE epgSourceId = :sourceId")
    suspend fun deleteBySourceId(sourceId: Long)
}
