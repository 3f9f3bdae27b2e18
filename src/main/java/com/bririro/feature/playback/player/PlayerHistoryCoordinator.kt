package com.bririro.feature.playback.player

import android.database.sqlite.SQLiteConstraintException
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.model.Result
import com.bririro.domain.playback.isPlaybackComplete
import com.bririro.domain.repository.PlaybackHistoryRepository
import com.bririro.domain.usecase.MarkAsWatched
import com.bririro.feature.playback.api.PlaybackSurfaceRefreshPort
import javax.inject.Inject

/**
 * Playback history: the resume position of VOD items and the last live channels watched.
 */
class PlayerHistoryCoordinator @Inject constructor(
    private val repository: PlaybackHistoryRepository,
    private val playbackSurfaceRefreshPort: PlaybackSurfaceRefreshPort,
    private val markAsWatched: MarkAsWatched
) {
    suspend fun getPlaybackHistory(
        contentId: Long,
        contentType: ContentType,
        providerId: Long,
        seriesId: Long?,
        seasonNumber: Int?,
        episodeNumber: Int?
    ): PlaybackHistory? = repository.getPlaybackHistory(providerId, contentType, contentId)

    /** A VOD item played to its end is marked watched; anything else keeps its resume position. */
    suspend fun recordPlayback(history: PlaybackHistory): Result<Unit> {
        try {
            if (history.contentType != ContentType.LIVE && isPlaybackComplete(history.resumePositionMs, history.totalDurationMs)) {
                markAsWatched(history)
            } else {
                repository.recordPlayback(history)
            }
        } catch (e: SQLiteConstraintException) {
            // A link can name a provider this device does not have: such playback keeps no history.
            return Result.error("No provider ${history.providerId} for the playback history", e)
        }
        playbackSurfaceRefreshPort.onPlaybackHistoryChanged()
        return Result.success(Unit)
    }
}
