package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bririro.data.local.entity.CategoryImportStageEntity
import com.bririro.data.local.entity.ChannelImportStageEntity
import com.bririro.data.local.entity.MovieImportStageEntity
import com.bririro.data.local.entity.SeriesImportStageEntity

/**
 * The import-stage tables a sync session fills before applying them, and the full-text index
 * rebuilds that follow catalog writes. Staging the same key twice in a session keeps the later row.
 */
@Dao
interface CatalogSyncDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategoryStages(rows: List<CategoryImportStageEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChannelStages(rows: List<ChannelImportStageEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMovieStages(rows: List<MovieImportStageEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSeriesStages(rows: List<SeriesImportStageEntity>)

    /**
     * type is a ContentType name.
     */
    @Query("SELECT COUNT(*) FROM category_import_stage WHERE providerId = :providerId AND sessionId = :sessionId AND type = :type")
    suspend fun countCategoryStages(providerId: Long, sessionId: Long, type: String): Int

    @Query("SELECT COUNT(*) FROM channel_import_stage WHERE providerId = :providerId AND sessionId = :sessionId")
    suspend fun countChannelStages(providerId: Long, sessionId: Long): Int

    @Query("DELETE FROM category_import_stage WHERE providerId = :providerId AND sessionId = :sessionId")
    suspend fun clearCategoryStages(providerId: Long, sessionId: Long)

    @Query("DELETE FROM channel_import_stage WHERE providerId = :providerId AND sessionId = :sessionId")
    suspend fun clearChannelStages(providerId: Long, sessionId: Long)

    @Query("DELETE FROM movie_import_stage WHERE providerId = :providerId AND sessionId = :sessionId")
    suspend fun clearMovieStages(providerId: Long, sessionId: Long)

    @Query("DELETE FROM series_import_stage WHERE providerId = :providerId AND sessionId = :sessionId")
    suspend fun clearSeriesStages(providerId: Long, sessionId: Long)

    @Query("INSERT INTO channels_fts(channels_fts) VALUES('rebuild')")
    suspend fun rebuildChannelFts()

    @Query("INSERT INTO movies_fts(movies_fts) VALUES('rebuild')")
    suspend fun rebuildMovieFts()

    @Query("INSERT INTO series_fts(series_fts) VALUES('rebuild')")
    suspend fun rebuildSeriesFts()
}
