package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bririro.data.local.entity.StalkerPortalStateEntity

/**
 * Implemented by the checked-in StalkerPortalStateDao_Impl; these declarations must match it.
 */
@Dao
interface StalkerPortalStateDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: StalkerPortalStateEntity)

    @Query("SELECT * FROM stalker_portal_state WHERE provider_id = :providerId LIMIT 1")
    suspend fun get(providerId: Long): StalkerPortalStateEntity?

    /**
     * Returns the number of rows deleted.
     */
    @Query("DELETE FROM stalker_portal_state WHERE provider_id = :providerId")
    suspend fun invalidate(providerId: Long): Int
}
