/*
 * Records whether any providers exist. An empty list also sets isLoading to false, while a
 * non-empty list leaves isLoading as it was.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.LegacyProvider
import kotlinx.coroutines.flow.update

internal class ProvidersUiStateUpdate(
    private val viewModel: MoviesViewModel
) {
    suspend operator fun invoke(providers: List<LegacyProvider>) {
        viewModel._uiState.update {
            it.copy(
                hasProviders = providers.isNotEmpty(),
                isLoading = if (providers.isEmpty()) false else it.isLoading
            )
        }
    }
}
