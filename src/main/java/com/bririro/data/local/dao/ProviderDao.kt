package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.bririro.data.local.entity.ProviderEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ProviderDao {
    @Insert
    suspend fun insert(provider: ProviderEntity): Long

    @Update
    suspend fun updateRow(provider: ProviderEntity)

    /**
     * Writes every column but lastSyncedAt, which only updateSyncTime sets. An unknown id is a
     * no-op.
     */
    @Transaction
    suspend fun update(provider: ProviderEntity) {
        val stored = getById(provider.id) ?: return
        updateRow(provider.copy(lastSyncedAt = stored.lastSyncedAt))
    }

    @Query("SELECT * FROM providers WHERE id = :id")
    suspend fun getById(id: Long): ProviderEntity?

    @Query("SELECT * FROM providers ORDER BY createdAt, id")
    suspend fun getAllSync(): List<ProviderEntity>

    @Query("SELECT * FROM providers ORDER BY createdAt, id")
    fun getAll(): Flow<List<ProviderEntity>>

    @Query("SELECT * FROM providers WHERE isActive = 1 ORDER BY id LIMIT 1")
    fun getActive(): Flow<ProviderEntity?>

    @Query("UPDATE providers SET lastSyncedAt = :syncedAt WHERE id = :providerId")
    suspend fun updateSyncTime(providerId: Long, syncedAt: Long)

    /** The provider's channels, categories and other catalog rows go with it (their foreign keys cascade). */
    @Query("DELETE FROM providers WHERE id = :providerId")
    suspend fun delete(providerId: Long)

    @Query("UPDATE providers SET isActive = (id = :providerId)")
    suspend fun markOnlyActive(providerId: Long)

    /**
     * Exactly one provider is active afterwards; an unknown id leaves none active.
     */
    @Transaction
    suspend fun setActive(providerId: Long) {
        markOnlyActive(providerId)
    }
}
