/*
 * Tracks hydration state per provider and series category. upsert replaces any conflicting row,
 * and observe re-emits whenever the table changes.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bririro.data.local.entity.SeriesCategoryHydrationEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SeriesCategoryHydrationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(hydration: SeriesCategoryHydrationEntity)

    /**
     * Emits null while no row exists for the provider and category.
     */
    @Query("SELECT * FROM series_category_hydration WHERE providerId = :providerId AND categoryId = :categoryId")
    fun observe(providerId: Long, categoryId: Long): Flow<SeriesCategoryHydrationEntity?>

    /**
     * Returns the rows of all the provider's categories, with no ORDER BY.
     */
    @Query("SELECT * FROM series_category_hydration WHERE providerId = :providerId")
    suspend fun getByProvider(providerId: Long): List<SeriesCategoryHydrationEntity>
}
