/*
 * Maps engine playback states for one preview session onto the preview UI state: idle and
 * buffering mean loading, an error sets a message, and other states keep the message unless this
 * collector flagged it.
 */
package com.bririro.feature.live.home

import com.bririro.feature.live.R
import com.bririro.player.PlayerEngine
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

internal suspend fun HomeViewModel.collectPreviewChannelPlayback(
    engine: PlayerEngine,
    previewVersion: Long,
    channel: com.bririro.domain.model.Channel
) {
    // Tracks whether the current error message came from the engine, so it can be cleared once playback recovers.
    var hasEnginePlaybackError = false
    engine.playbackState.collectLatest { playbackState ->
        if (!isActivePreviewSession(previewVersion, channel.id)) return@collectLatest
        _previewUiState.update { state ->
            state.copy(
                isLoading = playbackState == com.bririro.player.PlaybackState.IDLE ||
                    playbackState == com.bririro.player.PlaybackState.BUFFERING,
                previewErrorMessage = when {
                    playbackState == com.bririro.player.PlaybackState.ERROR -> {
                        hasEnginePlaybackError = true
                        // Keeps a non-blank message already present, e.g. from the error
                        // collector; otherwise uses the localized fallback.
                        state.previewErrorMessage?.ifBlank { null } ?: appContext.getString(R.string.live_preview_failed)
                    }
                    // The first non-error state after an error seen here clears the message; the
                    // flag resets so later states keep any newer message.
                    hasEnginePlaybackError -> {
                        hasEnginePlaybackError = false
                        null
                    }
                    else -> state.previewErrorMessage
                }
            )
        }
    }
}
