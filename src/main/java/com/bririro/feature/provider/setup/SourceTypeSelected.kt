/*
 * Bundles the view model, the current setup state and the selected-tab holder, so a chosen source
 * type reaches onSourceTypeSelected together with all three.
 */
package com.bririro.feature.provider.setup

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private class SourceTypeSelected(
    private val viewModel: ProviderSetupViewModel,
    private val uiState: State<ProviderSetupState>,
    private val selectedTab: MutableState<Int>
) : (SourceType) -> Unit {
    override fun invoke(type: SourceType) {
        onSourceTypeSelected(viewModel, uiState, selectedTab, type)
    }
}
