/*
 * Watches the engine's error flow for one preview session; each non-null error stops loading and
 * shows its message, or a localized fallback when blank.
 */
package com.bririro.feature.live.home

import com.bririro.feature.live.R
import com.bririro.player.PlayerEngine
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

internal suspend fun HomeViewModel.collectPreviewChannelError(
    engine: PlayerEngine,
    previewVersion: Long,
    channel: com.bririro.domain.model.Channel
) {
    engine.error.collectLatest { error ->
        if (!isActivePreviewSession(previewVersion, channel.id)) return@collectLatest
        error?.let { playbackError ->
            _previewUiState.update {
                it.copy(
                    isLoading = false,
                    previewErrorMessage = playbackError.message.ifBlank {
                        appContext.getString(R.string.live_preview_failed)
                    }
                )
            }
        }
    }
}
