/*
 * Applies a provider's catalog in two phases, keyed by providerId and sessionId. First, rows are
 * written into the import-stage tables. Then each upsertStaged method merges the stage into its
 * live table, and each delete…MissingFromStage method drops live rows that the stage no longer
 * lists. Both phases read the stage, so the clear methods belong after them; clearing first would
 * make each delete see an empty stage and remove all of that provider's rows. Live rows keep their
 * row id on update, because ON CONFLICT DO UPDATE changes a row in place instead of deleting and
 * reinserting it.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bririro.data.local.entity.CategoryImportStageEntity
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.entity.ChannelImportStageEntity
import com.bririro.data.local.entity.MovieImportStageEntity
import com.bririro.data.local.entity.SeriesImportStageEntity

/**
 * The import-stage tables a sync session fills before applying them, and the full-text index
 * rebuilds that follow catalog writes. Staging the same key twice in a session keeps the later row.
 */
@Dao
interface CatalogSyncDao {
    /**
     * Every count, apply and clear below filters on providerId and sessionId, so a staged row is
     * only seen through the pair it carries.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategoryStages(rows: List<CategoryImportStageEntity>)

    /**
     * Staged channels are applied for all categories at once; no type column is filtered, unlike
     * categories.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChannelStages(rows: List<ChannelImportStageEntity>)

    /**
     * Applied by upsertStagedMovies and deleteMoviesMissingFromStage, then removed by
     * clearMovieStages.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMovieStages(rows: List<MovieImportStageEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSeriesStages(rows: List<SeriesImportStageEntity>)

    /**
     * type is a ContentType name.
     */
    @Query("SELECT COUNT(*) FROM category_import_stage WHERE providerId = :providerId AND sessionId = :sessionId AND type = :type")
    suspend fun countCategoryStages(providerId: Long, sessionId: Long, type: String): Int

    /**
     * Counts one session's staged channels over all categories; unlike the category count, it
     * takes no type.
     */
    @Query("SELECT COUNT(*) FROM channel_import_stage WHERE providerId = :providerId AND sessionId = :sessionId")
    suspend fun countChannelStages(providerId: Long, sessionId: Long): Int

    /**
     * Clears every type of the session's staged categories at once, while the category upsert and
     * delete run per type, so this belongs after the last type is applied.
     */
    @Query("DELETE FROM category_import_stage WHERE providerId = :providerId AND sessionId = :sessionId")
    suspend fun clearCategoryStages(providerId: Long, sessionId: Long)

    /**
     * Deletes only the given session's rows, so stages left by other sessions of the same provider
     * stay.
     */
    @Query("DELETE FROM channel_import_stage WHERE providerId = :providerId AND sessionId = :sessionId")
    suspend fun clearChannelStages(providerId: Long, sessionId: Long)

    @Query("DELETE FROM movie_import_stage WHERE providerId = :providerId AND sessionId = :sessionId")
    suspend fun clearMovieStages(providerId: Long, sessionId: Long)

    @Query("DELETE FROM series_import_stage WHERE providerId = :providerId AND sessionId = :sessionId")
    suspend fun clearSeriesStages(providerId: Long, sessionId: Long)

    /**
     * Reads live channels with decorative rows included; rows with equal number and name come in
     * no fixed order.
     */
    @Query("SELECT * FROM channels WHERE providerId = :providerId ORDER BY number, name")
    suspend fun getChannels(providerId: Long): List<ChannelEntity>

    /**
     * Inserting the special 'rebuild' command makes SQLite rebuild the whole full-text index from
     * its content, so the cost grows with the table, not with the rows just changed.
     */
    @Query("INSERT INTO channels_fts(channels_fts) VALUES('rebuild')")
    suspend fun rebuildChannelFts()

    @Query("INSERT INTO movies_fts(movies_fts) VALUES('rebuild')")
    suspend fun rebuildMovieFts()

    @Query("INSERT INTO series_fts(series_fts) VALUES('rebuild')")
    suspend fun rebuildSeriesFts()

    /**
     * Writes the session's staged categories of one type into categories: new ones are inserted,
     * known ones (by provider, type and categoryId) updated in place, keeping their row id and
     * user protection.
     */
    @Query(
        "INSERT INTO categories (categoryId, name, parentId, type, providerId, providerOrder, isAdult, isUserProtected, syncFingerprint) " +
            "SELECT categoryId, name, parentId, type, providerId, providerOrder, isAdult, 0, syncFingerprint FROM category_import_stage " +
            "WHERE providerId = :providerId AND sessionId = :sessionId AND type = :type " +
            "ON CONFLICT(providerId, type, categoryId) DO UPDATE SET name = excluded.name, parentId = excluded.parentId, " +
            "providerOrder = excluded.providerOrder, isAdult = excluded.isAdult, syncFingerprint = excluded.syncFingerprint"
    )
    /**
     * SQLite rejects an upsert whose ON CONFLICT columns lack a matching unique index, so
     * (providerId, type, categoryId) must stay unique. A category missing from the stage is left
     * alone here and is only removed by deleteCategoriesMissingFromStage.
     */
    suspend fun upsertStagedCategories(providerId: Long, sessionId: Long, type: String)

    @Query(
        "DELETE FROM categories WHERE providerId = :providerId AND type = :type AND categoryId NOT IN " +
            "(SELECT categoryId FROM category_import_stage WHERE providerId = :providerId AND sessionId = :sessionId AND type = :type)"
    )
    /**
     * Scoped to one type: stored categories 1, 2 and 3 with a stage holding 1 and 3 removes 2.
     * With nothing staged for the session and type, every category of that provider and type is
     * removed.
     */
    suspend fun deleteCategoriesMissingFromStage(providerId: Long, sessionId: Long, type: String)

    @Query(
        "INSERT INTO channels (providerId, streamId, name, streamUrl, number, logoUrl, categoryId, epgChannelId, isAdult, " +
            "catchUpSupported, catchUpDays, logicalGroupId, isDecorative, isUserProtected, errorCount, syncFingerprint) " +
            "SELECT providerId, streamId, name, streamUrl, number, logoUrl, categoryId, epgChannelId, isAdult, " +
            "catchUpSupported, catchUpDays, logicalGroupId, isDecorative, 0, 0, syncFingerprint FROM channel_import_stage " +
            "WHERE providerId = :providerId AND sessionId = :sessionId " +
            "ON CONFLICT(providerId, streamId) DO UPDATE SET name = excluded.name, streamUrl = excluded.streamUrl, " +
            "number = excluded.number, logoUrl = excluded.logoUrl, categoryId = excluded.categoryId, " +
            "epgChannelId = excluded.epgChannelId, isAdult = excluded.isAdult, catchUpSupported = excluded.catchUpSupported, " +
            "catchUpDays = excluded.catchUpDays, logicalGroupId = excluded.logicalGroupId, " +
            "isDecorative = excluded.isDecorative, syncFingerprint = excluded.syncFingerprint"
    )
    /**
     * New channels start with isUserProtected and errorCount at 0. On a conflict by (providerId,
     * streamId), those two columns are not in the SET list, so a known channel keeps its
     * protection and error count while every other column follows the stage.
     */
    suspend fun upsertStagedChannels(providerId: Long, sessionId: Long)

    @Query(
        "DELETE FROM channels WHERE providerId = :providerId AND streamId NOT IN " +
            "(SELECT streamId FROM channel_import_stage WHERE providerId = :providerId AND sessionId = :sessionId)"
    )
    /**
     * Deletes by stream id across all categories: live stream ids 1, 2 and 3 with 1 and 2 staged
     * removes 3, and an empty stage removes all of the provider's channels.
     */
    suspend fun deleteChannelsMissingFromStage(providerId: Long, sessionId: Long)

    @Query(
        "INSERT INTO movies (providerId, streamId, name, streamUrl, posterUrl, year, rating, tmdbId, categoryId, " +
            "containerExtension, isAdult, addedAt, isUserProtected, watchProgress, lastWatchedAt, syncFingerprint) " +
            "SELECT providerId, streamId, name, streamUrl, posterUrl, year, rating, tmdbId, categoryId, " +
            "containerExtension, isAdult, addedAt, 0, 0, 0, syncFingerprint FROM movie_import_stage " +
            "WHERE providerId = :providerId AND sessionId = :sessionId " +
            "ON CONFLICT(providerId, streamId) DO UPDATE SET name = excluded.name, streamUrl = excluded.streamUrl, " +
            "posterUrl = excluded.posterUrl, year = excluded.year, rating = excluded.rating, tmdbId = excluded.tmdbId, " +
            "categoryId = excluded.categoryId, containerExtension = excluded.containerExtension, " +
            "isAdult = excluded.isAdult, addedAt = excluded.addedAt, syncFingerprint = excluded.syncFingerprint"
    )
    /**
     * New movies start unprotected, with watchProgress and lastWatchedAt at 0; a known movie keeps
     * those three columns, so its watch state survives a sync.
     */
    suspend fun upsertStagedMovies(providerId: Long, sessionId: Long)

    @Query(
        "DELETE FROM movies WHERE providerId = :providerId AND streamId NOT IN " +
            "(SELECT streamId FROM movie_import_stage WHERE providerId = :providerId AND sessionId = :sessionId)"
    )
    /**
     * Works like the channel delete: stream ids absent from the session's stage are dropped, and
     * all of them are dropped when the stage is empty.
     */
    suspend fun deleteMoviesMissingFromStage(providerId: Long, sessionId: Long)

    @Query(
        "INSERT INTO series (providerId, seriesId, providerSeriesId, name, posterUrl, categoryId, genre, releaseDate, " +
            "rating, tmdbId, lastModified, isAdult, isUserProtected, catalogOrigin, episodePlaybackTemplateUrl, syncFingerprint) " +
            "SELECT providerId, seriesId, providerSeriesId, name, posterUrl, categoryId, genre, releaseDate, " +
            "rating, tmdbId, lastModified, isAdult, 0, catalogOrigin, episodePlaybackTemplateUrl, syncFingerprint " +
            "FROM series_import_stage WHERE providerId = :providerId AND sessionId = :sessionId " +
            "ON CONFLICT(providerId, seriesId) DO UPDATE SET providerSeriesId = excluded.providerSeriesId, " +
            "name = excluded.name, posterUrl = excluded.posterUrl, categoryId = excluded.categoryId, genre = excluded.genre, " +
            "releaseDate = excluded.releaseDate, rating = excluded.rating, tmdbId = excluded.tmdbId, " +
            "lastModified = excluded.lastModified, isAdult = excluded.isAdult, catalogOrigin = excluded.catalogOrigin, " +
            "episodePlaybackTemplateUrl = excluded.episodePlaybackTemplateUrl, syncFingerprint = excluded.syncFingerprint"
    )
    /**
     * Conflicts on (providerId, seriesId), so providerSeriesId is updated rather than matched;
     * only isUserProtected is kept from the stored row.
     */
    suspend fun upsertStagedSeries(providerId: Long, sessionId: Long)

    @Query(
        "DELETE FROM series WHERE providerId = :providerId AND seriesId NOT IN " +
            "(SELECT seriesId FROM series_import_stage WHERE providerId = :providerId AND sessionId = :sessionId)"
    )
    /**
     * Matches on seriesId, the same key the upsert uses, so a series is removed once the stage
     * lacks it.
     */
    suspend fun deleteSeriesMissingFromStage(providerId: Long, sessionId: Long)
}
