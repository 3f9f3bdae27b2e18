package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One movie as the provider lists it; streamId is unique per provider. watchProgress (ms) and
 * lastWatchedAt mirror playback history. Deleting a provider deletes its movies.
 */
@Entity(
    tableName = "movies",
    foreignKeys = [ForeignKey(entity = ProviderEntity::class, parentColumns = ["id"], childColumns = ["providerId"], onDelete = ForeignKey.CASCADE)],
    indices = [
        Index(value = ["providerId", "streamId"], unique = true),
        Index(value = ["providerId", "categoryId"])
    ]
)
data class MovieEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val providerId: Long = 0,
    val streamId: Long = 0,
    val name: String,
    val streamUrl: String = "",
    val posterUrl: String? = null,
    val year: String? = null,
    val rating: Float = 0f,
    val tmdbId: Long? = null,
    val categoryId: Long? = null,
    val containerExtension: String? = null,
    val isAdult: Boolean = false,
    val isUserProtected: Boolean = false,
    val addedAt: Long = 0,
    val watchProgress: Long = 0,
    val lastWatchedAt: Long = 0,
    val syncFingerprint: String = ""
)
