/*
 * Stores one Stalker index job per provider and content type; upsert overwrites a conflicting row
 * through REPLACE.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bririro.data.local.entity.StalkerIndexJobEntity
import com.bririro.domain.model.ContentType

@Dao
interface StalkerIndexJobDao {
    /**
     * Returns null when no job exists yet for this provider and content type.
     */
    @Query("SELECT * FROM stalker_index_jobs WHERE providerId = :providerId AND contentType = :contentType")
    suspend fun get(providerId: Long, contentType: ContentType): StalkerIndexJobEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(job: StalkerIndexJobEntity)
}
