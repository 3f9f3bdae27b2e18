/*
 * Narrows each emitted channel list to one provider when a provider id is set, reorders it to
 * follow the requested raw ids, and forwards the result downstream.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.Channel
import com.bririro.domain.playback.orderedByRequestedRawIds

private class OrderedLiveChannelsCollector<T>(
    private val unsafeFlow: kotlinx.coroutines.flow.FlowCollector<List<Channel>>,
    private val providerId: Long?,
    private val ids: List<Long>,
) : kotlinx.coroutines.flow.FlowCollector<T> {
    suspend fun emit(value: List<Channel>) {
        // A null providerId keeps every channel.
        val filtered = providerId?.let { pid -> value.filter { it.providerId == pid } } ?: value
        val ordered = filtered.orderedByRequestedRawIds(ids)
        unsafeFlow.emit(ordered)
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) = emit(value as List<Channel>)
}
