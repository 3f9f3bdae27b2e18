/*
 * Atomically updates the UI state, setting only the quick-filter focus-restore flag.
 */
package com.bririro.feature.live.home

import kotlinx.coroutines.flow.update

internal fun HomeViewModel.applyOtherFlag(top: Boolean) {
    _uiState.update {
        it.copy(
            shouldRestoreQuickFilterFocus = top,
        )
    }
}
