package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.bririro.data.local.entity.MovieCategoryHydrationEntity

@Dao
interface MovieCategoryHydrationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(hydration: MovieCategoryHydrationEntity)
}
