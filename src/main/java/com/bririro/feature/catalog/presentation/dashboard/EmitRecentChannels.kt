/*
 * Streams the recently watched live channels for the given providers, or one empty list when the
 * feature is disabled.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

internal suspend fun DashboardViewModel.emitRecentChannels(
    collector: FlowCollector<List<Channel>>,
    providerIds: List<Long>,
    isEnabled: Boolean
) {
        val recentChannelsFlow: Flow<List<Channel>> = if (!isEnabled) {
            flowOf(emptyList())
        } else {
            // Each new ID list cancels the lookup for the previous one, so only the newest list's
            // channels are loaded.
            observeRecentLiveIds(providerIds, 12)
                .flatMapLatest { ids -> loadChannelsByOrderedIds(ids) }
        }
    collector.emitAll(recentChannelsFlow)
}
