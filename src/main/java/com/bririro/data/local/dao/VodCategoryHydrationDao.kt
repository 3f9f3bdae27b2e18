/*
 * Stores and watches a per-category hydration record for one provider.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bririro.data.local.entity.VodCategoryHydrationEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface VodCategoryHydrationDao {
    /**
     * A row with a clashing key is replaced rather than rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(hydration: VodCategoryHydrationEntity)

    /**
     * Emits again after each write to the table, and null while no row matches.
     */
    @Query("SELECT * FROM vod_category_hydration WHERE providerId = :providerId AND categoryId = :categoryId")
    fun observe(providerId: Long, categoryId: Long): Flow<VodCategoryHydrationEntity?>
}
