/*
 * Swaps a new custom category list into the UI state, replacing the previous one entirely.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Category

import kotlinx.coroutines.flow.update

internal suspend fun MoviesViewModel.updateCustomCategories(value: List<Category>) {
    _uiState.update {
        it.copy(customCategories = value)
    }
}
