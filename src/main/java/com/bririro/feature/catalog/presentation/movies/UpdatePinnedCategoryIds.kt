/*
 * Replaces the pinned category IDs held in the UI state with the given set.
 */
package com.bririro.feature.catalog.presentation.movies

import kotlinx.coroutines.flow.update

internal suspend fun MoviesViewModel.updatePinnedCategoryIds(value: Set<Long>) {
    _uiState.update {
        it.copy(pinnedCategoryIds = value)
    }
}
