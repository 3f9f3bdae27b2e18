/*
 * Writes the given quick-filter visibility mode into the UI state through an atomic update,
 * keeping other fields.
 */
package com.bririro.feature.live.home

import com.bririro.domain.model.LiveTvQuickFilterVisibilityMode
import kotlinx.coroutines.flow.update

internal fun HomeViewModel.applyQuickFilterMode(mode: LiveTvQuickFilterVisibilityMode) {
    _uiState.update { state ->
        state.copy(
            liveTvQuickFilterVisibilityMode = mode,
        )
    }
}
