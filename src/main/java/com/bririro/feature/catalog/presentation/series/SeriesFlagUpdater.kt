/*
 * Sets the view model's loading flag by atomically copying its UI state with isLoading replaced.
 */
package com.bririro.feature.catalog.presentation.series

import kotlinx.coroutines.flow.update

private class SeriesFlagUpdater(
    private val model: SeriesViewModel
) {
    suspend operator fun invoke(flag: Boolean) {
        model._uiState.update {
            it.copy(isLoading = flag)
        }
    }
}
