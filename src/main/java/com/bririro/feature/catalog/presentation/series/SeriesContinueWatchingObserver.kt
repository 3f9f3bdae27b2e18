/*
 * Launches a coroutine that keeps the series continue-watching row in UI state in step with the
 * use case for one provider, asking for up to 20 items.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.usecase.ContinueWatchingResult
import com.bririro.domain.usecase.ContinueWatchingScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Started in the enclosing scope for every provider that is emitted.
private fun SeriesViewModel.observeContinueWatching(
    scope: CoroutineScope,
    provider: LegacyProvider
) {
    scope.launch {
        getContinueWatching(provider.id, 20, ContinueWatchingScope.SERIES).collect { result ->
            val items = when (result) {
                is ContinueWatchingResult.Items -> result.items
                // A degraded result empties the row instead of keeping the items from an earlier
                // emission.
                ContinueWatchingResult.Degraded -> emptyList()
            }
            _uiState.update { state ->
                state.copy(continueWatchingItems = items)
            }
        }
    }
}
