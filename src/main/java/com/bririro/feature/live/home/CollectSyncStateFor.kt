/*
 * Forwards a provider's sync-state stream into the given collector, suspending until that stream
 * completes.
 */
package com.bririro.feature.live.home

import com.bririro.domain.model.SyncState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun HomeViewModel.collectSyncStateFor(
    providerId: Long?,
    collector: FlowCollector<SyncState>
) {
    // A null provider, or no stream for it, emits one Idle and then completes.
    val stream = if (providerId != null) {
        syncManager.syncStateForProvider(providerId) ?: flowOf(SyncState.Idle)
    } else {
        flowOf(SyncState.Idle)
    }
    collector.emitAll(stream)
}
