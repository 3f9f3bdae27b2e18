/*
 * Reacts to player playback states for one preview session, setting a generic failure message on
 * error only while that session is still the active one.
 */
package com.bririro.feature.live.epg

import com.bririro.feature.live.R
import com.bririro.feature.live.api.LivePreviewSession
import com.bririro.player.PlaybackState

import kotlinx.coroutines.flow.update

internal class PlaybackStateHandler(
    private val model: EpgViewModel,
    private val version: Long,
    private val session: LivePreviewSession,
) {
    fun handle(state: PlaybackState?) {
        if (!model.isActivePreviewSession(version, session.channelId)) {
            return
        }
        // Any existing preview error message is left in place rather than overwritten.
        if (state == PlaybackState.ERROR && model._uiState.value.previewErrorMessage == null) {
            model._uiState.update {
                it.copy(
                    previewErrorMessage = model.appContext.getString(R.string.live_preview_failed)
                )
            }
        }
    }
}
