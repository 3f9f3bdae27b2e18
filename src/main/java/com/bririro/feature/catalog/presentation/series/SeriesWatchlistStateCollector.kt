/*
 * Copies a connected flag and count pair into the view model's UI state. The first value goes to
 * isTraktConnected and the second to traktWatchlistCount.
 */
package com.bririro.feature.catalog.presentation.series

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class SeriesWatchlistStateCollector(private val viewModel: SeriesViewModel) : FlowCollector<Pair<Boolean, Int>> {
    override suspend fun emit(value: Pair<Boolean, Int>) {
        viewModel._uiState.update { it.copy(isTraktConnected = value.first, traktWatchlistCount = value.second) }
    }
}
