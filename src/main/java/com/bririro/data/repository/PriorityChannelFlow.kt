/*
 * Tags each channel list from upstream with the priority of the binding's provider, as the
 * Int-and-list pairs that PriorityComparator orders.
 */
package com.bririro.data.repository

import com.bririro.domain.model.Channel
import com.bririro.domain.model.CombinedCategoryBinding
import com.bririro.domain.model.CombinedM3uProfileMember

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class PriorityChannelFlow(
    private val upstream: Flow<List<Channel>>,
    private val enabledProviders: Map<Long, CombinedM3uProfileMember>,
    private val binding: CombinedCategoryBinding
) : Flow<Pair<Int, List<Channel>>> {
    override suspend fun collect(collector: FlowCollector<Pair<Int, List<Channel>>>) {
        // If the binding's provider is missing from enabledProviders, the tag is Int.MAX_VALUE and
        // the list sorts after every real priority. The channels pass through unchanged.
        upstream.collect { channels ->
            collector.emit(
                (enabledProviders[binding.providerId]?.priority ?: Int.MAX_VALUE) to channels
            )
        }
    }
}
