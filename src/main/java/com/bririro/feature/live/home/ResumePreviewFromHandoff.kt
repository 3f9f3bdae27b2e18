/*
 * Watches playback states of a preview resumed from a handoff session, setting the localized
 * failure message on an error state unless a message is already shown.
 */
package com.bririro.feature.live.home

import com.bririro.feature.live.R
import com.bririro.player.PlayerEngine
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

internal suspend fun HomeViewModel.collectResumePreviewFromHandoff(
    engine: PlayerEngine,
    version: Long,
    session: com.bririro.feature.live.api.LivePreviewSession
) {
    engine.playbackState.collectLatest { resumedState ->
        if (!isActivePreviewSession(version, session.channelId)) return@collectLatest
        if (resumedState == com.bririro.player.PlaybackState.ERROR && _previewUiState.value.previewErrorMessage == null) {
            _previewUiState.update {
                it.copy(previewErrorMessage = appContext.getString(R.string.live_preview_failed))
            }
        }
    }
}
