/*
 * Maps the playback_history table. Its unique index on provider, content type and content id makes
 * a second insert for the same item clash instead of adding a row. The lastWatchedAt index serves
 * lookups and sorting by that time.
 */
package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.PlaybackWatchedStatus

/**
 * One watched item per provider, content type and content id, with its resume position.
 * Deleting the provider deletes its history.
 */
@Entity(
    tableName = "playback_history",
    foreignKeys = [ForeignKey(entity = ProviderEntity::class, parentColumns = ["id"], childColumns = ["providerId"], onDelete = ForeignKey.CASCADE)],
    indices = [
        Index(value = ["providerId", "contentType", "contentId"], unique = true),
        Index("lastWatchedAt")
    ]
)
/**
 * A new row starts at one watch, IN_PROGRESS and position 0. The series fields stay null unless
 * set, and the two remote ids are the columns PlaybackHistoryLiteEntity leaves out.
 */
data class PlaybackHistoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val providerId: Long,
    val contentId: Long,
    val contentType: ContentType,
    val title: String = "",
    val streamUrl: String = "",
    val resumePositionMs: Long = 0,
    val totalDurationMs: Long = 0,
    val lastWatchedAt: Long = 0,
    val watchCount: Int = 1,
    val watchedStatus: PlaybackWatchedStatus = PlaybackWatchedStatus.IN_PROGRESS,
    val seriesId: Long? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val remoteContentId: String? = null,
    val remoteSeriesId: String? = null
)
