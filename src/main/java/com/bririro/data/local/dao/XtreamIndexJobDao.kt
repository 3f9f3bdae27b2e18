/*
 * Tracks index jobs per provider and section: get reads one, observeAll streams all of them,
 * upsert writes, and deleteByProvider clears a provider's jobs.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bririro.data.local.entity.XtreamIndexJobEntity

@Dao
interface XtreamIndexJobDao {
    /**
     * Returns null when no job was stored for that pair.
     */
    @Query("SELECT * FROM xtream_index_jobs WHERE providerId = :providerId AND section = :section")
    suspend fun get(providerId: Long, section: String): XtreamIndexJobEntity?

    @Query("SELECT * FROM xtream_index_jobs ORDER BY providerId, section")
    fun observeAll(): kotlinx.coroutines.flow.Flow<List<XtreamIndexJobEntity>>

    /**
     * A conflicting key overwrites the stored job.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(job: XtreamIndexJobEntity)

    @Query("DELETE FROM xtream_index_jobs WHERE providerId = :providerId")
    suspend fun deleteByProvider(providerId: Long)
}
