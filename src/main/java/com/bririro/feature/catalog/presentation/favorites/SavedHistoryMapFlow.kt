/*
 * Adapts a channel-list flow into a flow of history snapshots. Both history lists are fixed at
 * construction and reused for every channel list.
 */
package com.bririro.feature.catalog.presentation.favorites

import com.bririro.domain.model.Channel
import com.bririro.domain.model.PlaybackHistory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SavedHistoryMapFlow(
    private val source: Flow<List<Channel>>,
    private val continueWatching: List<PlaybackHistory>,
    private val recentLiveHistory: List<PlaybackHistory>,
    private val viewModel: FavoritesViewModel
) : Flow<SavedHistorySnapshot> {
    override suspend fun collect(collector: FlowCollector<SavedHistorySnapshot>) {
        // Each collect subscribes to source again, so every channel list it emits yields exactly
        // one snapshot downstream.
        source.collect(
            SavedHistoryMapCollector(
                collector = collector,
                continueWatching = continueWatching,
                recentLiveHistory = recentLiveHistory,
                viewModel = viewModel
            )
        )
    }
}
