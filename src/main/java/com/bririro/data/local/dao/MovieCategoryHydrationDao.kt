/*
 * Writes movie_category_hydration rows by replace and reads them per provider and category as a
 * Flow, or per provider as a list.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bririro.data.local.entity.MovieCategoryHydrationEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MovieCategoryHydrationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(hydration: MovieCategoryHydrationEntity)

    /**
     * Emits null until a row for the pair exists, then emits again after each table change.
     */
    @Query("SELECT * FROM movie_category_hydration WHERE providerId = :providerId AND categoryId = :categoryId")
    fun observe(providerId: Long, categoryId: Long): Flow<MovieCategoryHydrationEntity?>

    @Query("SELECT * FROM movie_category_hydration WHERE providerId = :providerId")
    suspend fun getByProvider(providerId: Long): List<MovieCategoryHydrationEntity>
}
