package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import com.bririro.domain.model.SeriesCatalogOrigin

/**
 * A series staged by a sync session before it is applied to series; one row per series id per
 * session.
 */
@Entity(
    tableName = "series_import_stage",
    primaryKeys = ["sessionId", "providerId", "seriesId"],
    indices = [Index("providerId")]
)
data class SeriesImportStageEntity(
    val sessionId: Long,
    val providerId: Long,
    val seriesId: Long,
    val providerSeriesId: String? = null,
    val name: String,
    val posterUrl: String? = null,
    val categoryId: Long? = null,
    val genre: String? = null,
    val releaseDate: String? = null,
    val rating: Float = 0f,
    val tmdbId: Long? = null,
    val lastModified: Long = 0,
    val isAdult: Boolean = false,
    val catalogOrigin: SeriesCatalogOrigin = SeriesCatalogOrigin.NATIVE,
    val episodePlaybackTemplateUrl: String? = null,
    val syncFingerprint: String = ""
)
