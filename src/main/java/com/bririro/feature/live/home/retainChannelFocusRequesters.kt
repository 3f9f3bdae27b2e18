package com.bririro.feature.live.home

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

import com.bririro.feature.live.presentation.home.HomeUiState

// Drops focus requesters of channels that are no longer listed
internal suspend fun retainChannelFocusRequesters(
    channelFocusRequesters: MutableMap<Long, FocusRequester>,
    uiState: State<HomeUiState>
) {
    // Removing a key from the keys view drops its map entry. An empty filtered list empties the
    // map.
    channelFocusRequesters.keys.retainAll(uiState.value.filteredChannels.map { it.id }.toSet())
}
