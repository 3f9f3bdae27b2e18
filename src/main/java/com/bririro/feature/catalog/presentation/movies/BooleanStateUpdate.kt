/*
 * Writes the given flag into showTmdbSortUnavailableModal in the shared UI state.
 */
package com.bririro.feature.catalog.presentation.movies

import kotlinx.coroutines.flow.update

internal class BooleanStateUpdate(private val model: MoviesViewModel) {
    suspend operator fun invoke(value: Boolean) {
        model._uiState.update { it.copy(showTmdbSortUnavailableModal = value) }
    }
}
