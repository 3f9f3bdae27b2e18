/*
 * Sends a collector the channels that the view model's channelRepository returns for a set of ids.
 */
package com.bririro.feature.live.home

import com.bririro.domain.model.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class HiddenChannelsLatestTransform(private val viewModel: HomeViewModel) {
    suspend fun invoke(collector: FlowCollector<List<Channel>>, ids: Set<Long>) {
        // An empty set emits one empty list without querying the repository, so collectors still
        // get a value.
        if (ids.isEmpty()) {
            collector.emitAll(flowOf(emptyList<Channel>()))
        } else {
            // emitAll suspends until the repository flow completes.
            collector.emitAll(viewModel.channelRepository.getChannelsByIds(ids.toList()))
        }
    }
}
