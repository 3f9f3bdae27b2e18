/*
 * Narrows the live source options in the UI state to M3U ones. A provider source stays only if
 * allProviders holds a provider with that id whose type is M3U. Combined M3U sources always stay.
 */
package com.bririro.feature.live.home

import com.bririro.domain.model.ActiveLiveSourceOption
import com.bririro.domain.model.ProviderType

import kotlinx.coroutines.flow.update

internal fun HomeViewModel.filterM3uSources(
    sourceOptions: List<ActiveLiveSourceOption>
) {
    _uiState.update { state ->
        state.copy(
            liveSourceOptions = sourceOptions.filter { option ->
                when (val source = option.source) {
                    is com.bririro.domain.model.ActiveLiveSource.ProviderSource -> {
                        state.allProviders.firstOrNull { it.id == source.providerId }?.type == ProviderType.M3U
                    }
                    is com.bririro.domain.model.ActiveLiveSource.CombinedM3uSource -> true
                }
            }
        )
    }
}
