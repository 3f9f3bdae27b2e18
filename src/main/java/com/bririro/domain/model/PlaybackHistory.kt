package com.bririro.domain.model

/**
 * One watched item with its resume position. Episodes carry their series and numbers;
 * remoteContentId and remoteSeriesId are the provider's ids, kept for backups.
 */
data class PlaybackHistory(
    val id: Long = 0,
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

/**
 * COMPLETED_MANUAL is the user's own mark and is never overwritten by an import; COMPLETED_AUTO
 * comes from playback reaching the end or from a synced watch.
 */
enum class PlaybackWatchedStatus {
    IN_PROGRESS,
    COMPLETED_AUTO,
    COMPLETED_MANUAL
}
