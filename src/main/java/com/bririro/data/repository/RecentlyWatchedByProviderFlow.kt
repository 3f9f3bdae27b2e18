/*
 * Exposes a flow of lite entity lists as a flow of domain playback history lists.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.PlaybackHistoryLiteEntity
import com.bririro.domain.model.PlaybackHistory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RecentlyWatchedByProviderFlow(private val flow: Flow<List<PlaybackHistoryLiteEntity>>) : Flow<List<PlaybackHistory>> {
    override suspend fun collect(collector: FlowCollector<List<PlaybackHistory>>) {
        // Each collect call collects the wrapped flow anew, and RecentlyWatchedByProviderCollector
        // converts every upstream list before it reaches the caller.
        flow.collect(RecentlyWatchedByProviderCollector(collector))
    }
}
