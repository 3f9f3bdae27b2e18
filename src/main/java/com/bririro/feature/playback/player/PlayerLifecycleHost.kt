/*
 * Ties the player screen to Compose and Android lifecycle events. Entering picture-in-picture
 * closes overlays and toggles visible controls, while start and stop are forwarded to the view
 * model. The host's keep-screen-on flag follows playback, and disposal clears picture-in-picture
 * state and turns keep-screen-on off.
 */
package com.bririro.feature.playback.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.bririro.feature.playback.api.PlaybackPlatformHost
import com.bririro.player.PlaybackState

@Composable
internal fun PlayerLifecycleHost(
    host: PlaybackPlatformHost?,
    playbackState: PlaybackState,
    isPlaying: Boolean,
    isInPictureInPictureMode: Boolean,
    showControls: Boolean,
    preventStandbyDuringPlayback: Boolean,
    viewModel: PlayerViewModel
) {
    // Lets the stop handler read the current picture-in-picture mode when the event fires.
    val latestIsInPictureInPictureMode = rememberUpdatedState(isInPictureInPictureMode)

    LaunchedEffect(isInPictureInPictureMode) {
        if (isInPictureInPictureMode) {
            closeOverlays(viewModel)
            if (showControls) {
                toggleControls(viewModel)
            }
        }
    }

    LifecycleEventEffect(Lifecycle.Event.ON_START) {
        onAppForegrounded(viewModel)
    }

    // In picture-in-picture mode a stop only closes overlays and is not reported as backgrounding.
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) {
        if (latestIsInPictureInPictureMode.value) {
            closeOverlays(viewModel)
        } else {
            onAppBackgrounded(viewModel)
        }
    }

    DisposableEffect(host) {
        onDispose {
            host?.clearPictureInPictureState()
            onPlayerScreenDisposed(viewModel)
        }
    }

    // Keyed on Unit, so this runs only when the screen leaves composition, using the host captured
    // first.
    DisposableEffect(Unit) {
        onDispose {
            host?.setKeepScreenOn(false)
        }
    }

    // For example, with standby prevention off, a paused and non-buffering player turns
    // keep-screen-on off.
    LaunchedEffect(preventStandbyDuringPlayback, isPlaying, playbackState) {
        when {
            preventStandbyDuringPlayback -> host?.setKeepScreenOn(true)
            isPlaying || playbackState == PlaybackState.BUFFERING -> host?.setKeepScreenOn(true)
            else -> host?.setKeepScreenOn(false)
        }
    }
}
