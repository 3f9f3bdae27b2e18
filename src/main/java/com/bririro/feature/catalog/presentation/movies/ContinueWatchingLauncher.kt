/*
 * Collects continue-watching results for a provider's movies, at most 20, on the given scope and
 * copies each emission into the view model's UI state; a degraded result empties the row.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.usecase.ContinueWatchingResult
import com.bririro.domain.usecase.ContinueWatchingScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class ContinueWatchingLauncher(
    private val scope: CoroutineScope,
    private val viewModel: MoviesViewModel
) {
    operator fun invoke(provider: LegacyProvider) {
        // Every call launches a separate collector, which runs until its flow ends or the scope is
        // cancelled.
        scope.launch {
            viewModel.getContinueWatching(
                provider.id,
                20,
                ContinueWatchingScope.MOVIES
            ).collect { result ->
                val items = when (result) {
                    is ContinueWatchingResult.Items -> result.items
                    ContinueWatchingResult.Degraded -> emptyList()
                }
                viewModel._uiState.update { it.copy(continueWatching = items) }
            }
        }
    }
}
