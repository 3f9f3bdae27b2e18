package com.bririro.core.ui.interaction

import android.view.SoundEffectConstants
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView

/**
 * The system's UI sounds for focus moves and selections. They go through View.playSoundEffect, so
 * they play only while the device's touch and navigation sounds are switched on.
 */
class TvInteractionSounds(private val view: View) {
    /** Focus landed on an item in a row. */
    fun playFocus() = playNavigationSound()

    /** Focus moved to another item of a list. */
    fun playNavigate() = playNavigationSound()

    /** An item was selected (D-pad centre, Enter or a click). */
    fun playSelect() {
        view.playSoundEffect(SoundEffectConstants.CLICK)
    }

    // The move's direction is not known here. Android plays the same navigation sound for all four
    // directions, so one of them stands for every move.
    private fun playNavigationSound() {
        view.playSoundEffect(SoundEffectConstants.NAVIGATION_DOWN)
    }
}

@Composable
fun rememberTvInteractionSounds(): TvInteractionSounds {
    val view = LocalView.current
    return remember(view) { TvInteractionSounds(view) }
}
