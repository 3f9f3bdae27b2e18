/*
 * Converts playback history between storage rows and the domain model. The full row maps both ways
 * with every field, including the remote ids. The lite row maps only to the domain model. Resume
 * position, duration, watch count and status pass through unchanged; no progress or status is
 * derived here.
 */
package com.bririro.data.mapper

import com.bririro.data.local.entity.PlaybackHistoryEntity
import com.bririro.data.local.entity.PlaybackHistoryLiteEntity
import com.bririro.domain.model.PlaybackHistory

/**
 * The lite row has no remote ids, so both stay null.
 */
fun PlaybackHistoryLiteEntity.toDomain(): PlaybackHistory = PlaybackHistory(
    id = id,
    providerId = providerId,
    contentId = contentId,
    contentType = contentType,
    title = title,
    streamUrl = streamUrl,
    resumePositionMs = resumePositionMs,
    totalDurationMs = totalDurationMs,
    lastWatchedAt = lastWatchedAt,
    watchCount = watchCount,
    watchedStatus = watchedStatus,
    seriesId = seriesId,
    seasonNumber = seasonNumber,
    episodeNumber = episodeNumber
)

/**
 * Unlike the lite mapping, this copies remoteContentId and remoteSeriesId, so the domain value
 * keeps its link to the remote content and series.
 */
fun PlaybackHistoryEntity.toDomain(): PlaybackHistory = PlaybackHistory(
    id = id,
    providerId = providerId,
    contentId = contentId,
    contentType = contentType,
    title = title,
    streamUrl = streamUrl,
    resumePositionMs = resumePositionMs,
    totalDurationMs = totalDurationMs,
    lastWatchedAt = lastWatchedAt,
    watchCount = watchCount,
    watchedStatus = watchedStatus,
    seriesId = seriesId,
    seasonNumber = seasonNumber,
    episodeNumber = episodeNumber,
    remoteContentId = remoteContentId,
    remoteSeriesId = remoteSeriesId
)

fun PlaybackHistory.toEntity(): PlaybackHistoryEntity = PlaybackHistoryEntity(
    id = id,
    providerId = providerId,
    contentId = contentId,
    contentType = contentType,
    title = title,
    streamUrl = streamUrl,
    resumePositionMs = resumePositionMs,
    totalDurationMs = totalDurationMs,
    lastWatchedAt = lastWatchedAt,
    watchCount = watchCount,
    watchedStatus = watchedStatus,
    seriesId = seriesId,
    seasonNumber = seasonNumber,
    episodeNumber = episodeNumber,
    remoteContentId = remoteContentId,
    remoteSeriesId = remoteSeriesId
)
