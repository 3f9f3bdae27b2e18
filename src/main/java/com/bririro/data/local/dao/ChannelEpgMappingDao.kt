/*
 * Reads and writes channel_epg_mappings rows per provider, either all of them or only those with
 * given providerChannelId values.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.bririro.data.local.entity.ChannelEpgMappingEntity

@Dao
interface ChannelEpgMappingDao {
    /**
     * An empty channelIds list matches no row.
     */
    @Query("SELECT * FROM channel_epg_mappings WHERE providerId = :providerId AND providerChannelId IN (:channelIds)")
    suspend fun getForChannels(providerId: Long, channelIds: List<Long>): List<ChannelEpgMappingEntity>

    @Query("SELECT * FROM channel_epg_mappings WHERE providerId = :providerId")
    suspend fun getByProvider(providerId: Long): List<ChannelEpgMappingEntity>

    /**
     * Drops the provider's automatic mappings; MANUAL ones stay.
     */
    @Query("DELETE FROM channel_epg_mappings WHERE providerId = :providerId AND matchType != 'MANUAL'")
    suspend fun deleteAutomaticForProvider(providerId: Long)

    /**
     * Uses Room's default ABORT strategy, so a row clashing with a stored key fails the call.
     */
    @Insert
    suspend fun insertAll(mappings: List<ChannelEpgMappingEntity>)
}
