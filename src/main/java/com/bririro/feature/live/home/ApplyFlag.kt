/*
 * Atomically updates the UI state, setting only the category focus-restore flag.
 */
package com.bririro.feature.live.home

import kotlinx.coroutines.flow.update

private fun HomeViewModel.applyFlag(left: Boolean) {
    _uiState.update {
        it.copy(
            shouldRestoreCategoryFocus = left,
        )
    }
}
