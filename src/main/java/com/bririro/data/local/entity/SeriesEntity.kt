package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.bririro.domain.model.SeriesCatalogOrigin

/**
 * One series; seriesId is unique per provider and providerSeriesId keeps a non-numeric remote id.
 * Rows derived from a VOD listing carry VOD_DERIVED. Deleting a provider deletes its series.
 */
@Entity(
    tableName = "series",
    foreignKeys = [ForeignKey(entity = ProviderEntity::class, parentColumns = ["id"], childColumns = ["providerId"], onDelete = ForeignKey.CASCADE)],
    indices = [
        Index(value = ["providerId", "seriesId"], unique = true),
        Index(value = ["providerId", "categoryId"])
    ]
)
data class SeriesEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val providerId: Long = 0,
    val seriesId: Long = 0,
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
    val isUserProtected: Boolean = false,
    val catalogOrigin: SeriesCatalogOrigin = SeriesCatalogOrigin.NATIVE,
    val episodePlaybackTemplateUrl: String? = null,
    val syncFingerprint: String = ""
)
