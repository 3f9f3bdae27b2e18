/*
 * Maps each category's name to its item count, using 0 when the id has no entry, and merges those
 * counts and the library count into the view model's UI state.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Category
import kotlinx.coroutines.flow.update

internal class CategoryCountsUiStateUpdate(
    private val viewModel: MoviesViewModel
) {
    suspend operator fun invoke(
        countsLibraryAndCategories: Triple<Map<Long, Int>, Int, List<Category>>
    ) {
        val (countsByCategoryId, libraryCount, categories) = countsLibraryAndCategories
        val providerCategoryCounts = categories.associate { category ->
            category.name to (countsByCategoryId[category.id] ?: 0)
        }
        // The map + keeps counts already in state and overwrites same-name entries, e.g. {A=2} +
        // {A=5, B=0} gives {A=5, B=0}.
        viewModel._uiState.update { state ->
            state.copy(
                categoryCounts = state.categoryCounts + providerCategoryCounts,
                libraryCount = libraryCount
            )
        }
    }
}
