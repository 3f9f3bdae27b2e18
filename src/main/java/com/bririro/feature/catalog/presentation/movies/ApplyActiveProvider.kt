/*
 * Records the selected provider and mirrors its type and loading state into the movies UI state.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.ProviderType

import kotlinx.coroutines.flow.update

internal suspend fun MoviesViewModel.applyActiveProvider(provider: LegacyProvider?) {
    activeProviderId = provider?.id
    // A null provider clears all three loading flags, and any provider whose type is not M3U
    // counts as Xtream.
    _uiState.update { state ->
        state.copy(
            isXtreamProvider = provider != null && provider.type != ProviderType.M3U,
            isM3uProvider = provider?.type == ProviderType.M3U,
            isLoading = if (provider == null) false else state.isLoading,
            isLoadingSelectedCategory = if (provider == null) false else state.isLoadingSelectedCategory,
            isLoadingPreviewRows = if (provider == null) false else state.isLoadingPreviewRows
        )
    }
}
