package com.bririro.domain.usecase

import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.model.PlaybackWatchedStatus
import com.bririro.domain.repository.PlaybackHistoryRepository
import javax.inject.Inject

/**
 * Marks a title as watched in the playback history.
 */
class MarkAsWatched @Inject constructor(
    private val repository: PlaybackHistoryRepository
) {
    /** Playback that reached the end: the history entry counts as watched (COMPLETED_AUTO). */
    suspend operator fun invoke(history: PlaybackHistory) {
        repository.recordPlayback(history.copy(watchedStatus = PlaybackWatchedStatus.COMPLETED_AUTO))
    }
}
