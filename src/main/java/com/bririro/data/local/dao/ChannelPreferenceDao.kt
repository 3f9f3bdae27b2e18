/*
 * Reads, replaces and deletes channel_preferences rows looked up by channelId.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bririro.data.local.entity.ChannelPreferenceEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ChannelPreferenceDao {
    /**
     * Emits null while the channel has no stored row, and emits again after each table change.
     */
    @Query("SELECT * FROM channel_preferences WHERE channelId = :channelId")
    fun observe(channelId: Long): Flow<ChannelPreferenceEntity?>

    @Query("SELECT * FROM channel_preferences ORDER BY channelId")
    suspend fun getAll(): List<ChannelPreferenceEntity>

    /**
     * A row clashing on the table's key is replaced as a whole, so fields the new object leaves at
     * defaults overwrite stored ones.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(preference: ChannelPreferenceEntity)

    @Query("DELETE FROM channel_preferences WHERE channelId = :channelId")
    suspend fun delete(channelId: Long)
}
