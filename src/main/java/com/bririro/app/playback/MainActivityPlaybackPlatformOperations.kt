/*
 * Platform hooks the MainActivity host offers to playback: picture-in-picture mode and state,
 * screen-on control, and the cast route chooser.
 */
package com.bririro.app.playback

import com.bririro.feature.playback.api.PlaybackPictureInPictureState
import kotlinx.coroutines.flow.StateFlow

interface MainActivityPlaybackPlatformOperations {
    val pictureInPictureMode: StateFlow<Boolean>
    fun updatePictureInPictureState(state: PlaybackPictureInPictureState)
    fun clearPictureInPictureState()
    fun enterPictureInPicture(): Boolean
    fun setKeepScreenOn(enabled: Boolean)
    fun openCastRouteChooser()
}
