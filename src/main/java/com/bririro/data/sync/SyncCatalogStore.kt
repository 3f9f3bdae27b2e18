/*
 * Sits between the sync code and Room. stage* writes incoming rows into import stage tables keyed
 * by provider and session. apply* moves one session's staged rows into the live tables and prunes
 * rows the session lacks, while upsert* moves them without deleting. A session's rows must be
 * staged before that session is applied. Category and channel staging, each full apply and
 * replaceEpisodes run inside a Room transaction; movie and series staging is split into 500-row
 * inserts.
 */
package com.bririro.data.sync

import android.util.Log
import androidx.room.withTransaction
import com.bririro.data.local.BririRoDatabase
import com.bririro.data.local.dao.M3uClassificationDao
import com.bririro.data.local.entity.EpisodeEntity
import com.bririro.data.local.dao.CatalogSyncDao
import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.CategoryImportStageEntity
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.entity.ChannelImportStageEntity
import com.bririro.data.local.entity.MovieEntity
import com.bririro.data.local.entity.MovieImportStageEntity
import com.bririro.data.local.entity.SeriesEntity
import com.bririro.data.local.entity.SeriesImportStageEntity
import com.bririro.data.repository.canonicalChannelName
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 1,234 movies are staged as three inserts of 500, 500 and 234 rows.
 */
private const val STAGE_INSERT_CHUNK_SIZE = 500

/**
 * The catalog tables as a sync writes them: rows are first staged under a session id, then
 * applied. A full apply makes the provider's rows match the session (new rows inserted, known rows
 * updated, rows missing from the session deleted); an upsert-only apply never deletes.
 */
@Singleton
class SyncCatalogStore @Inject constructor(
    internal val database: BririRoDatabase,
    val catalogSyncDao: CatalogSyncDao
) {
    /**
     * These are default caps of 10,000 M3U categories per type and 500,000 channels per provider.
     */
    data class SizeLimits(
        val maxM3uCategoriesPerType: Int = 10_000,
        val maxChannelsPerProvider: Int = 500_000
    )

    val sizeLimits = SizeLimits()

    /**
     * The elapsed milliseconds are logged only when block returns; a thrown exception passes
     * through without a log line.
     */
    suspend fun <T> timed(providerId: Long, label: String, block: suspend () -> T): T {
        val startedAt = System.currentTimeMillis()
        return block().also {
            Log.d("SyncCatalogStore", "provider $providerId $label took ${System.currentTimeMillis() - startedAt} ms")
        }
    }

    suspend fun stageCategories(providerId: Long, sessionId: Long, categories: List<CategoryEntity>) {
        // Duplicates by (type, categoryId) collapse to the first one, so a category listed twice
        // is staged once.
        val rows = categories.distinctBy { it.type to it.categoryId }.map { category ->
            CategoryImportStageEntity(
                sessionId = sessionId,
                providerId = providerId,
                categoryId = category.categoryId,
                name = category.name,
                parentId = category.parentId,
                type = category.type,
                providerOrder = category.providerOrder,
                isAdult = category.isAdult,
                syncFingerprint = category.syncFingerprint
            )
        }
        // All rows go through in one transaction, so a failure leaves none of this batch staged.
        database.withTransaction { stageCategoriesTransaction(rows, providerId, sessionId) }
    }

    suspend fun stageChannels(providerId: Long, sessionId: Long, batch: List<ChannelEntity>) {
        // The channel batch is staged inside one transaction.
        database.withTransaction { stageChannelBatchTransaction(providerId, sessionId, batch) }
    }

    suspend fun stageMovies(providerId: Long, sessionId: Long, batch: List<MovieEntity>) {
        // Each 500-row chunk is a separate inserter call, and no transaction is opened here,
        // unlike category and channel staging.
        insertStageRows(
            batch.map {
                MovieImportStageEntity(
                    sessionId, providerId, it.streamId, it.name, it.streamUrl, it.posterUrl, it.year, it.rating,
                    it.tmdbId, it.categoryId, it.containerExtension, it.isAdult, it.addedAt, it.syncFingerprint
                )
            },
            movieBatchStageInserter(catalogSyncDao)
        )
    }

    suspend fun stageSeries(providerId: Long, sessionId: Long, batch: List<SeriesEntity>) {
        insertStageRows(
            batch.map {
                SeriesImportStageEntity(
                    sessionId, providerId, it.seriesId, it.providerSeriesId, it.name, it.posterUrl, it.categoryId,
                    it.genre, it.releaseDate, it.rating, it.tmdbId, it.lastModified, it.isAdult, it.catalogOrigin,
                    it.episodePlaybackTemplateUrl, it.syncFingerprint
                )
            },
            seriesBatchStageInserter(catalogSyncDao)
        )
    }

    /**
     * type is a ContentType name. With pruneMissing, categories of that type that the session did
     * not stage are deleted.
     */
    suspend fun applyCategories(providerId: Long, sessionId: Long, type: String, pruneMissing: Boolean = true) {
        database.withTransaction {
            // Upsert and prune share the transaction, so a failing prune rolls the upsert back
            // too; with pruneMissing false, categories the session lacks stay.
            catalogSyncDao.upsertStagedCategories(providerId, sessionId, type)
            if (pruneMissing) catalogSyncDao.deleteCategoriesMissingFromStage(providerId, sessionId, type)
        }
    }

    suspend fun applyChannels(providerId: Long, sessionId: Long) = database.withTransaction {
        // Upsert runs before the delete in one transaction, so a failing delete undoes the upsert.
        catalogSyncDao.upsertStagedChannels(providerId, sessionId)
        catalogSyncDao.deleteChannelsMissingFromStage(providerId, sessionId)
    }

    /**
     * This only adds and updates; channels the session did not stage stay in place, and no
     * transaction is opened.
     */
    suspend fun upsertChannels(providerId: Long, sessionId: Long) = catalogSyncDao.upsertStagedChannels(providerId, sessionId)

    suspend fun applyMovies(providerId: Long, sessionId: Long) = database.withTransaction {
        catalogSyncDao.upsertStagedMovies(providerId, sessionId)
        catalogSyncDao.deleteMoviesMissingFromStage(providerId, sessionId)
    }

    /**
     * This only adds and updates movies; nothing missing from the session is deleted.
     */
    suspend fun upsertMovies(providerId: Long, sessionId: Long) = catalogSyncDao.upsertStagedMovies(providerId, sessionId)

    suspend fun applySeries(providerId: Long, sessionId: Long) = database.withTransaction {
        catalogSyncDao.upsertStagedSeries(providerId, sessionId)
        catalogSyncDao.deleteSeriesMissingFromStage(providerId, sessionId)
    }

    /**
     * This only adds and updates series; nothing missing from the session is deleted.
     */
    suspend fun upsertSeries(providerId: Long, sessionId: Long) = catalogSyncDao.upsertStagedSeries(providerId, sessionId)

    /** The user's M3U reclassifications, which an M3U sync applies. */
    val m3uClassificationDao: M3uClassificationDao get() = database.m3uClassificationDao()

    /**
     * The provider's episodes become these; each one's seriesId is its series' provider id, which is
     * turned into the stored series' row id (an episode of a series not stored is left out).
     */
    suspend fun replaceEpisodes(providerId: Long, episodes: List<EpisodeEntity>) = database.withTransaction {
        // Series are looked up once for all distinct ids and mapped from their seriesId to their
        // row id.
        val rowIds = database.seriesDao().getBySeriesIds(providerId, episodes.map { it.seriesId }.distinct()).associate { it.seriesId to it.id }
        // Delete and insert share the transaction, so a failing insert brings the old episodes
        // back; an empty list leaves the provider with no episodes.
        database.episodeDao().deleteByProvider(providerId)
        // Episodes whose series has no stored row find no id and are dropped by mapNotNull.
        database.episodeDao().insertAll(episodes.mapNotNull { episode -> rowIds[episode.seriesId]?.let { episode.copy(seriesId = it) } })
    }
}

/**
 * This throws only when the total passes the limit: 9,990 existing plus 10 incoming equals 10,000
 * and is allowed, while plus 11 throws.
 */
internal fun requireStageCapacity(existingCount: Int, incomingUniqueCount: Int, limit: Int, itemLabel: String) {
    if (existingCount + incomingUniqueCount > limit) {
        throw CatalogAdmissionExceeded("Catalog exceeds the limit of $limit ${itemLabel}s.")
    }
}

internal suspend fun <T> insertStageRows(rows: List<T>, insertStages: suspend (List<T>) -> Unit) {
    // Chunks keep their order, and an empty list makes no call.
    rows.chunked(STAGE_INSERT_CHUNK_SIZE).forEach { insertStages(it) }
}

/**
 * Each channel maps to its stage row field by field; a blank logicalGroupId becomes the provider
 * id plus the lowercased canonical name, e.g. provider 7 with canonical name News One gives 7:news
 * one.
 */
internal fun buildChannelStages(providerId: Long, sessionId: Long, batch: List<ChannelEntity>): List<ChannelImportStageEntity> =
    batch.map {
        ChannelImportStageEntity(
            sessionId, providerId, it.streamId, it.name, it.streamUrl, it.number, it.logoUrl, it.categoryId,
            // The uploads of one channel (its name less quality marks and tags) share a logical group.
            it.epgChannelId, it.isAdult, it.catchUpSupported, it.catchUpDays,
            it.logicalGroupId.ifBlank { "$providerId:${canonicalChannelName(it.name).lowercase()}" }, it.isDecorative,
            it.syncFingerprint
        )
    }
