package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One episode; seriesId is the local row id of its series, episodeId the provider's id.
 * Deleting the series deletes its episodes. watchProgress is the resume position in ms.
 */
@Entity(
    tableName = "episodes",
    foreignKeys = [ForeignKey(entity = SeriesEntity::class, parentColumns = ["id"], childColumns = ["seriesId"], onDelete = ForeignKey.CASCADE)],
    indices = [
        Index(value = ["seriesId", "seasonNumber", "episodeNumber"]),
        Index(value = ["providerId", "episodeId"])
    ]
)
data class EpisodeEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val episodeId: Long = 0,
    val seriesId: Long = 0,
    val providerId: Long = 0,
    val title: String = "",
    val seasonNumber: Int = 0,
    val episodeNumber: Int = 0,
    val streamUrl: String = "",
    val containerExtension: String? = null,
    val coverUrl: String? = null,
    val plot: String? = null,
    val duration: String? = null,
    val durationSeconds: Int = 0,
    val watchProgress: Long = 0
)
