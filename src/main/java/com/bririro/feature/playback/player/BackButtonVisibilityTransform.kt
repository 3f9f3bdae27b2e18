/*
 * Copies the player preferences UI state, replacing only the back button visibility with the given
 * value.
 */
package com.bririro.feature.playback.player

internal class BackButtonVisibilityTransform {
    suspend operator fun invoke(
        state: PlayerPreferencesUiState,
        backButtonVisibility: com.bririro.domain.model.PlayerBackButtonVisibility
    ): PlayerPreferencesUiState = state.copy(backButtonVisibility = backButtonVisibility)
}
