/*
 * Handles each active-provider emission by cancelling the previous detail load and resetting the
 * state to loading. It then either reports a missing provider or launches a new load in the given
 * scope.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.LegacyProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ProviderCollector(
    private val viewModel: SeriesDetailViewModel,
    private val scope: CoroutineScope
) : FlowCollector<LegacyProvider?> {
    override suspend fun emit(provider: LegacyProvider?) {
        val vm = viewModel
        vm.providerDetailJob?.cancel()
        // Replaces the whole state rather than copying it, so details from the previous provider
        // are discarded.
        vm._uiState.value = SeriesDetailUiState(isLoading = true)
        if (provider == null) {
            vm._uiState.update { it.copy(isLoading = false, errorMessage = "No active provider") }
            return
        }
        // The job is stored so the next emission can cancel this load before it finishes.
        vm.providerDetailJob = scope.launch {
            val effectiveProviderId = vm.resolveEffectiveProviderId(provider.id)
            vm.loadSeriesDetailsForProvider(
                providerId = effectiveProviderId,
                seriesId = vm.seriesId
            )
        }
    }
}
