/*
 * Lets callers record playback history with a plain call, and returns the history coordinator's
 * Result unchanged, success or failure.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.model.Result

internal class LivePlaybackRecordCoordinator(
    private val coordinator: PlayerHistoryCoordinator
) {
    suspend operator fun invoke(history: PlaybackHistory): Result<Unit> {
        return coordinator.recordPlayback(history)
    }
}
