package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * A movie staged by a sync session before it is applied to movies; one row per stream id per
 * session.
 */
@Entity(
    tableName = "movie_import_stage",
    primaryKeys = ["sessionId", "providerId", "streamId"],
    indices = [Index("providerId")]
)
data class MovieImportStageEntity(
    val sessionId: Long,
    val providerId: Long,
    val streamId: Long,
    val name: String,
    val streamUrl: String = "",
    val posterUrl: String? = null,
    val year: String? = null,
    val rating: Float = 0f,
    val tmdbId: Long? = null,
    val categoryId: Long? = null,
    val containerExtension: String? = null,
    val isAdult: Boolean = false,
    val addedAt: Long = 0,
    val syncFingerprint: String = ""
)
