/*
 * Copies the player preferences UI state with only the compact controls flag replaced.
 */
package com.bririro.feature.playback.player

private class CompactControlsTransform {
    suspend operator fun invoke(
        state: PlayerPreferencesUiState,
        compactControls: Boolean
    ): PlayerPreferencesUiState = state.copy(compactControls = compactControls)
}
