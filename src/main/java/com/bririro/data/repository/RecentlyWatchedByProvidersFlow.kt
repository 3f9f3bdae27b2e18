/*
 * Wraps a flow of lite entity lists and emits domain playback history lists in their place.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.PlaybackHistoryLiteEntity
import com.bririro.domain.model.PlaybackHistory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RecentlyWatchedByProvidersFlow(private val flow: Flow<List<PlaybackHistoryLiteEntity>>) : Flow<List<PlaybackHistory>> {
    override suspend fun collect(collector: FlowCollector<List<PlaybackHistory>>) {
        // Each call to collect starts a fresh collection of the wrapped flow, with
        // RecentlyWatchedByProvidersCollector converting every list it emits.
        flow.collect(RecentlyWatchedByProvidersCollector(collector))
    }
}
