/*
 * Presents a flow of lite entity lists as a flow of domain playback history lists.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.PlaybackHistoryLiteEntity
import com.bririro.domain.model.PlaybackHistory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RecentlyWatchedFlow(private val flow: Flow<List<PlaybackHistoryLiteEntity>>) : Flow<List<PlaybackHistory>> {
    override suspend fun collect(collector: FlowCollector<List<PlaybackHistory>>) {
        // Every collect call subscribes to the wrapped flow again, and RecentlyWatchedCollector
        // converts each emitted list on the way.
        flow.collect(RecentlyWatchedCollector(collector))
    }
}
