package com.bririro.feature.playback.api

import kotlinx.coroutines.flow.StateFlow

/**
 * What the activity hosting playback offers the player: picture-in-picture and keeping the
 * screen on.
 */
interface PlaybackPlatformHost {
    val pictureInPictureMode: StateFlow<Boolean>
    fun updatePictureInPictureState(state: PlaybackPictureInPictureState)
    fun clearPictureInPictureState()
    fun enterPictureInPicture(): Boolean
    fun setKeepScreenOn(enabled: Boolean)
}

/** Whether leaving the app should enter picture-in-picture, and the video's aspect ratio. */
data class PlaybackPictureInPictureState(
    val enabled: Boolean,
    val aspectRatioWidth: Int = 16,
    val aspectRatioHeight: Int = 9
)
