/*
 * Declares Room queries for sync_metadata rows keyed by provider_id: get streams one provider's
 * row as a Flow that re-emits on table changes, getSync reads it once, observeAll streams all rows
 * ordered by provider, insertOrUpdate replaces conflicting rows.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.bririro.data.local.entity.SyncMetadataEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface SyncMetadataDao {
    @Query("SELECT * FROM sync_metadata WHERE provider_id = :providerId")
    fun get(providerId: Long): Flow<SyncMetadataEntity?>

    @Query("SELECT * FROM sync_metadata WHERE provider_id = :providerId")
    suspend fun getSync(providerId: Long): SyncMetadataEntity?

    @Query("SELECT * FROM sync_metadata ORDER BY provider_id")
    fun observeAll(): Flow<List<SyncMetadataEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(metadata: SyncMetadataEntity)

    /**
     * Deleting a provider_id with no row affects nothing and does not fail.
     */
    @Query("DELETE FROM sync_metadata WHERE provider_id = :providerId")
    suspend fun delete(providerId: Long)
}
