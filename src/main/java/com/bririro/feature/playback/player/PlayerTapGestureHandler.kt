/*
 * Handles taps on the player surface. Every tap reports user activity, and nothing more happens
 * while an overlay is visible. Otherwise, with controls hidden on live, non-catch-up content, a
 * tap opens channel info, and every other case toggles the controls.
 */
package com.bririro.feature.playback.player

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class PlayerTapGestureHandler(
    private val viewModel: PlayerViewModel,
    private val anyOverlayVisible: Boolean,
    private val contentType: String,
    private val showControls: State<Boolean>,
    private val isCatchUpPlayback: State<Boolean>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = {
                notifyUserActivity(viewModel)
                if (anyOverlayVisible) return@detectTapGestures
                if (showControls.value) {
                    toggleControls(viewModel)
                } else if (contentType == "LIVE" && !isCatchUpPlayback.value) {
                    openChannelInfoOverlay(viewModel)
                } else {
                    toggleControls(viewModel)
                }
            }
        )
    }
}
