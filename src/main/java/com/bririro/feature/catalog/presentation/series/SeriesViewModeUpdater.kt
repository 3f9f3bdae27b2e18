/*
 * Converts a stored view-mode string through VodViewMode.fromStorage and writes the result into
 * the view model's UI state.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.VodViewMode
import kotlinx.coroutines.flow.update

private class SeriesViewModeUpdater(
    private val model: SeriesViewModel
) {
    suspend operator fun invoke(mode: String) {
        model._uiState.update {
            it.copy(viewMode = VodViewMode.fromStorage(mode))
        }
    }
}
