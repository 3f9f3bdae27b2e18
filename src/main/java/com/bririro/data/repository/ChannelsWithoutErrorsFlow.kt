/*
 * Re-emits each upstream channel list after passing it through the repository's
 * sortChannelsByNumber, one output per input.
 */
package com.bririro.data.repository

import com.bririro.domain.model.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChannelsWithoutErrorsFlow(
    private val upstream: Flow<List<Channel>>,
    private val repository: ChannelRepositoryImpl
) : Flow<List<Channel>> {
    override suspend fun collect(collector: FlowCollector<List<Channel>>) {
        // Emitting suspends upstream collection until the downstream collector has handled the
        // list.
        upstream.collect { channels ->
            collector.emit(repository.sortChannelsByNumber(channels))
        }
    }
}
