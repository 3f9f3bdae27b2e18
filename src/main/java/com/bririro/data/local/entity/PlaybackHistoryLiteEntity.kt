package com.bririro.data.local.entity

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.PlaybackWatchedStatus

/**
 * Query result row for history lists: a playback_history row without the backup-only remote ids.
 */
data class PlaybackHistoryLiteEntity(
    val id: Long,
    val providerId: Long,
    val contentId: Long,
    val contentType: ContentType,
    val title: String,
    val streamUrl: String,
    val resumePositionMs: Long,
    val totalDurationMs: Long,
    val lastWatchedAt: Long,
    val watchCount: Int,
    val watchedStatus: PlaybackWatchedStatus,
    val seriesId: Long?,
    val seasonNumber: Int?,
    val episodeNumber: Int?
)
