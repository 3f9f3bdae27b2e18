/*
 * Stores each emitted provider list in the view model's UI state and prunes live-source options
 * whose provider is no longer M3U. Combined M3U options are always kept.
 */
package com.bririro.feature.live.home

import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.ProviderType
import com.bririro.feature.live.presentation.home.HomeUiState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class LoadAllProvidersCollector(private val viewModel: HomeViewModel) : FlowCollector<List<LegacyProvider>> {
    override suspend fun emit(value: List<LegacyProvider>) {
        // update can re-run this lambda when the state changes concurrently, so the lambda must
        // have no side effects.
        viewModel._uiState.update {
            it.copy(
                allProviders = value,
                // Keep provider sources only while their provider is still an M3U provider
                liveSourceOptions = it.liveSourceOptions.filter { option ->
                    when (val source = option.source) {
                        is ActiveLiveSource.ProviderSource -> {
                            // A provider id missing from the new list gives null, which is not
                            // M3U, so its option is dropped. For example, providers [1:M3U,
                            // 2:other] keep only provider 1's source.
                            value.find { provider -> provider.id == source.providerId }?.type == ProviderType.M3U
                        }
                        is ActiveLiveSource.CombinedM3uSource -> true
                    }
                }
            )
        }
    }
}
