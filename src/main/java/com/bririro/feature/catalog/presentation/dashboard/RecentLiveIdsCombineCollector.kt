/*
 * Flattens the history lists from all sources and emits the ids of the most recently watched live
 * items, at most limit.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.PlaybackHistory
import kotlinx.coroutines.flow.FlowCollector

class RecentLiveIdsCombineCollector(private val limit: Int) {
    suspend operator fun invoke(collector: FlowCollector<List<Long>>, values: Array<List<PlaybackHistory>>) {
        // Sorting first makes distinctBy keep the newest entry per provider and content pair, so
        // one content id can repeat across providers.
        collector.emit(
            values.toList().flatMap { it }
                .asSequence()
                .filter { item -> item.contentType == ContentType.LIVE }
                .sortedByDescending { it.lastWatchedAt }
                .distinctBy { it.providerId to it.contentId }
                .map { it.contentId }
                .take(limit)
                .toList()
        )
    }
}
