/*
 * Publishes each emitted player preferences UI state by assigning it to the value of the view
 * model's _playerPreferencesUiState.
 */
package com.bririro.feature.playback.player

import kotlinx.coroutines.flow.FlowCollector

internal class PreferencesStateCollector(
    private val viewModel: PlayerViewModel
) : FlowCollector<PlayerPreferencesUiState> {
    override suspend fun emit(state: PlayerPreferencesUiState) {
        viewModel._playerPreferencesUiState.value = state
    }
}
