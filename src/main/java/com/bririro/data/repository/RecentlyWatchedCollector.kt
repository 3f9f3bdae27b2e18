/*
 * Feeds a downstream collector of domain playback history lists from lite entity lists.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.PlaybackHistoryLiteEntity
import com.bririro.data.mapper.toDomain
import com.bririro.domain.model.PlaybackHistory
import kotlinx.coroutines.flow.FlowCollector

internal class RecentlyWatchedCollector(private val collector: FlowCollector<List<PlaybackHistory>>) : FlowCollector<List<PlaybackHistoryLiteEntity>> {
    override suspend fun emit(value: List<PlaybackHistoryLiteEntity>) {
        // The mapped list keeps the upstream order and size; an empty upstream list yields an
        // empty domain list.
        collector.emit(value.map { it.toDomain() })
    }
}
