package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.bririro.data.local.entity.EpgSourceEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface EpgSourceDao {
    @Query("SELECT * FROM epg_sources WHERE id = :id")
    suspend fun getById(id: Long): EpgSourceEntity?

    /** The stored sources, without the staging rows (negative ids) a refresh writes into. */
    @Query("SELECT * FROM epg_sources WHERE id > 0 ORDER BY name, id")
    fun observeAll(): Flow<List<EpgSourceEntity>>

    @Query("SELECT * FROM epg_sources WHERE url = :url ORDER BY id LIMIT 1")
    suspend fun getByUrl(url: String): EpgSourceEntity?

    @Insert
    suspend fun insert(source: EpgSourceEntity): Long

    @Update
    suspend fun update(source: EpgSourceEntity)

    /**
     * Records a failed refresh; the last success time and validators stay.
     */
    @Query("UPDATE epg_sources SET lastError = :error WHERE id = :id")
    suspend fun updateRefreshError(id: Long, error: String)

    @Query("UPDATE epg_sources SET lastRefreshAt = :timestamp, lastSuccessAt = :timestamp, lastError = NULL WHERE id = :id")
    suspend fun updateRefreshSuccess(id: Long, timestamp: Long)

    @Query("UPDATE epg_sources SET etag = :etag, lastModifiedHeader = :lastModified WHERE id = :id")
    suspend fun updateConditionalHeaders(id: Long, etag: String?, lastModified: String?)

    @Query("UPDATE epg_channels SET epgSourceId = :sourceId WHERE epgSourceId = :stagingSourceId")
    suspend fun moveChannels(stagingSourceId: Long, sourceId: Long)

    @Query("UPDATE epg_programmes SET epgSourceId = :sourceId WHERE epgSourceId = :stagingSourceId")
    suspend fun moveProgrammes(stagingSourceId: Long, sourceId: Long)

    @Query("DELETE FROM epg_sources WHERE id = :id")
    suspend fun delete(id: Long)

    /**
     * Moves the channels and programmes staged under stagingSourceId to sourceId and drops the
     * staging source row, all at once.
     */
    @Transaction
    suspend fun commitStagingSource(sourceId: Long, stagingSourceId: Long) {
        moveChannels(stagingSourceId, sourceId)
        moveProgrammes(stagingSourceId, sourceId)
        delete(stagingSourceId)
    }
}
