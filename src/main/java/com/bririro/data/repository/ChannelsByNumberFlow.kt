/*
 * Re-emits each list from the upstream flow after passing it through the repository's
 * sortChannelsByNumber.
 */
package com.bririro.data.repository

import com.bririro.domain.model.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChannelsByNumberFlow(
    private val upstream: Flow<List<Channel>>,
    private val repository: ChannelRepositoryImpl
) : Flow<List<Channel>> {
    override suspend fun collect(collector: FlowCollector<List<Channel>>) {
        // Each upstream list yields one emission, and collection ends when upstream completes.
        upstream.collect { channels ->
            collector.emit(repository.sortChannelsByNumber(channels))
        }
    }
}
