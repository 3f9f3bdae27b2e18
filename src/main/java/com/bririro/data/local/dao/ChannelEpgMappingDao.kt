package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import com.bririro.data.local.entity.ChannelEpgMappingEntity

@Dao
interface ChannelEpgMappingDao {
    @Query("SELECT * FROM channel_epg_mappings WHERE providerId = :providerId AND providerChannelId IN (:channelIds)")
    suspend fun getForChannels(providerId: Long, channelIds: List<Long>): List<ChannelEpgMappingEntity>
}
