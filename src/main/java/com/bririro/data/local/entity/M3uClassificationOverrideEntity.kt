package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Where one M3U playlist entry goes instead of where the playlist puts it: target is an
 * M3uClassificationTarget name, streamId the entry's id (from its URL, as the sync gives it). A
 * series target names the series, season and episode. The next sync of the playlist applies it.
 */
@Entity(
    tableName = "m3u_classification_overrides",
    foreignKeys = [ForeignKey(entity = ProviderEntity::class, parentColumns = ["id"], childColumns = ["providerId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index(value = ["providerId", "streamId"], unique = true)]
)
data class M3uClassificationOverrideEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val providerId: Long,
    val streamId: Long,
    val target: String,
    val seriesName: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null
)
