/*
 * Lets a downstream collector of domain playback history lists receive lite entity lists instead.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.PlaybackHistoryLiteEntity
import com.bririro.data.mapper.toDomain
import com.bririro.domain.model.PlaybackHistory
import kotlinx.coroutines.flow.FlowCollector

internal class RecentlyWatchedByProviderCollector(private val collector: FlowCollector<List<PlaybackHistory>>) : FlowCollector<List<PlaybackHistoryLiteEntity>> {
    override suspend fun emit(value: List<PlaybackHistoryLiteEntity>) {
        collector.emit(value.map { it.toDomain() })
    }
}
