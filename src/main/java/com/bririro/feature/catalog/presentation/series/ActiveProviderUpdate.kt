/*
 * Records the chosen provider on the view model and reshapes the series UI state around it. A null
 * provider clears the playlist flags, while a present provider keeps whatever loading progress is
 * already underway.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.ProviderType
import kotlinx.coroutines.flow.update

internal class ActiveProviderUpdate(private val viewModel: SeriesViewModel) {
    suspend fun update(provider: LegacyProvider?) {
        viewModel.activeProviderId = provider?.id
        // Without a provider all loading flags are cleared.
        viewModel._uiState.update {
            it.copy(
                hasPlaylists = provider != null,
                isM3uSource = provider?.type == ProviderType.M3U,
                isLoading = if (provider == null) false else it.isLoading,
                isLoadingPreviewRows = provider != null && it.isLoadingPreviewRows,
                isLoadingSelectedCategory = if (provider == null) false else it.isLoadingSelectedCategory
            )
        }
    }
}
