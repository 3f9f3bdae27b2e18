/*
 * Updates the UI loading flags from the current provider list.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.LegacyProvider

import kotlinx.coroutines.flow.update

private class SeriesViewModelItemsUpdate(
    private val viewModel: SeriesViewModel
) {
    suspend operator fun invoke(
        value: List<LegacyProvider>
    ) {
        // A non-empty list marks providers as hydrating and keeps isLoading as it is, while an
        // empty list clears both flags.
        viewModel._uiState.update {
            it.copy(
                isProviderHydrating = !value.isEmpty(),
                isLoading = if (value.isEmpty()) false else it.isLoading
            )
        }
    }
}
