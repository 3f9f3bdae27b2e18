/*
 * For the item at index 0 only, sends left focus to the selected season's requester; other items
 * keep their default left target.
 */
package com.bririro.feature.playback.player.overlay

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

internal class EpisodeFocusLeftLink(
    val index: Int,
    val selectedSeasonFocusRequester: FocusRequester
) : (FocusProperties) -> Unit {
    override fun invoke(props: FocusProperties) {
        if (index == 0) props.left = selectedSeasonFocusRequester
    }
}
