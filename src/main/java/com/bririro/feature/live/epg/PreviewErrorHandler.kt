/*
 * Turns a player stream error into preview UI state, but only while the given version and channel
 * still identify the active preview session.
 */
package com.bririro.feature.live.epg

import com.bririro.domain.model.Channel
import com.bririro.feature.live.R
import com.bririro.player.PlayerError

import kotlinx.coroutines.flow.update

internal class PreviewErrorHandler(
    private val model: EpgViewModel,
    private val version: Long,
    private val channel: Channel,
) {
    fun handle(streamError: PlayerError?) {
        if (!model.isActivePreviewSession(version, channel.id)) {
            return
        }
        // A null error changes nothing; otherwise loading stops and a blank message falls back to
        // the generic preview failure text.
        streamError?.let { error ->
            model._uiState.update {
                it.copy(
                    isPreviewLoading = false,
                    previewErrorMessage = error.message.ifBlank {
                        model.appContext.getString(R.string.live_preview_failed)
                    }
                )
            }
        }
    }
}
