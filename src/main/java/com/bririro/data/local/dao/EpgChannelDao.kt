/*
 * Bulk-inserts, lists and deletes the epg_channels rows filed under one EPG source id.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.bririro.data.local.entity.EpgChannelEntity

@Dao
interface EpgChannelDao {
    /**
     * Uses the default ABORT strategy, so one clashing row fails the whole list.
     */
    @Insert
    suspend fun insertAll(channels: List<EpgChannelEntity>)

    @Query("DELETE FROM epg_channels WHERE epgSourceId = :sourceId")
    suspend fun deleteBySourceId(sourceId: Long)

    @Query("SELECT * FROM epg_channels WHERE epgSourceId = :sourceId")
    suspend fun getBySourceId(sourceId: Long): List<EpgChannelEntity>
}
