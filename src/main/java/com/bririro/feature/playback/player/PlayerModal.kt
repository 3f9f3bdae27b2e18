/*
 * Names every modal the player can show over playback and keeps at most one open at a time.
 * PlayerScreen holds a PlayerModalState in Compose state, replaces it through open or dismiss, and
 * draws whichever modal current names.
 */
package com.bririro.feature.playback.player

import com.bririro.player.TrackType

sealed interface PlayerModal {
    data object ProgramHistory : PlayerModal
    data object Split : PlayerModal
    data class TrackSelection(val type: TrackType) : PlayerModal
    data object VariantSelection : PlayerModal
    data object AudioVideoOffset : PlayerModal
    data object SpeedSelection : PlayerModal
    data object StopTimer : PlayerModal
    data object IdleTimer : PlayerModal
    data object EpisodePicker : PlayerModal
}

/** The one modal open over the player, if any. */
data class PlayerModalState(val current: PlayerModal? = null) {
    /**
     * Opening a modal replaces the one already open instead of stacking it; the state is
     * immutable, so callers must store the returned copy.
     */
    fun open(modal: PlayerModal): PlayerModalState = copy(current = modal)
    fun dismiss(): PlayerModalState = copy(current = null)
}
