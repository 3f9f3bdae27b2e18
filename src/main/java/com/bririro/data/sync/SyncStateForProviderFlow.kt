/*
 * Narrows a flow of per-provider sync states to one provider, reporting Idle whenever that
 * provider has no entry in the map.
 */
package com.bririro.data.sync

import com.bririro.domain.model.SyncState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class SyncStateForProviderFlow(
    private val upstream: Flow<Map<Long, SyncState>>,
    private val providerId: Long
) : Flow<SyncState> {
    override suspend fun collect(collector: FlowCollector<SyncState>) {
        // Emits once for each upstream map, even if this provider's state has not changed between
        // maps.
        upstream.collect { states ->
            collector.emit(states[providerId] ?: SyncState.Idle)
        }
    }
}
