/*
 * A no-argument click action that sends a fixed channel and the profile id from the dashboard
 * state to onRecentChannelClick.
 */
package com.bririro.feature.catalog.presentation.dashboard

import androidx.compose.runtime.State
import com.bririro.domain.model.Channel

internal class RecentChannelClick(
    private val onRecentChannelClick: (Channel, Long) -> Unit,
    private val channel: Channel,
    private val uiState: State<DashboardUiState>
) : () -> Unit {
    override fun invoke() {
        // The profile id is read from uiState when the click runs, not when this object is built.
        onRecentChannelClick(channel, uiState.value.currentCombinedProfileId)
    }
}
