/*
 * Replaces the unlocked category IDs in the UI state with the given set.
 */
package com.bririro.feature.catalog.presentation.movies

import kotlinx.coroutines.flow.update

internal suspend fun MoviesViewModel.updateUnlockedCategoryIds(value: Set<Long>) {
    _uiState.update {
        it.copy(unlockedCategoryIds = value)
    }
}
