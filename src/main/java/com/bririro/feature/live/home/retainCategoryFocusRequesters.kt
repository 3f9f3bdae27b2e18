package com.bririro.feature.live.home

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

import com.bririro.feature.live.presentation.home.HomeUiState

// Drops focus requesters of categories that are no longer listed
internal suspend fun retainCategoryFocusRequesters(
    categoryFocusRequesters: MutableMap<Long, FocusRequester>,
    uiState: State<HomeUiState>
) {
    // Removing a key from the keys view drops its map entry. An empty category list empties the
    // map.
    categoryFocusRequesters.keys.retainAll(uiState.value.categories.map { it.id }.toSet())
}
