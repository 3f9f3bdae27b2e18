/*
 * Forwards each emitted dashboard state into the view model's UI state flow, replacing the
 * previous value.
 */
package com.bririro.feature.catalog.presentation.dashboard

import kotlinx.coroutines.flow.FlowCollector

internal class UiStateCollector(
    private val viewModel: DashboardViewModel,
) : FlowCollector<DashboardUiState> {
    override suspend fun emit(value: DashboardUiState) {
        viewModel._uiState.value = value
    }
}
