/*
 * Adapts a favorite-channel click by pairing the clicked channel with the profile id held in the
 * dashboard state.
 */
package com.bririro.feature.catalog.presentation.dashboard

import androidx.compose.runtime.State
import com.bririro.domain.model.Channel

private class FavoriteChannelClick3(
    private val onFavoriteChannelClick: (Channel, Long) -> Unit,
    private val uiState: State<DashboardUiState>
) : (Channel) -> Unit {
    override fun invoke(channel: Channel) {
        // The profile id is read from uiState at click time, so the id in the state when the click
        // happens is the one passed on.
        onFavoriteChannelClick(channel, uiState.value.currentCombinedProfileId)
    }
}
