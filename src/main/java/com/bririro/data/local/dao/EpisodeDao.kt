package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import com.bririro.data.local.entity.EpisodeEntity

@Dao
interface EpisodeDao {
    @Query("SELECT * FROM episodes WHERE id = :id")
    suspend fun getById(id: Long): EpisodeEntity?
}
