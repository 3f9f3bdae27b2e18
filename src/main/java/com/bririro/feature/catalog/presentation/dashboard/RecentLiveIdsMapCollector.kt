/*
 * Turns each history list into the ids of its newest live items, at most limit, and forwards them
 * downstream.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.PlaybackHistory
import kotlinx.coroutines.flow.FlowCollector

class RecentLiveIdsMapCollector(
    private val downstream: FlowCollector<List<Long>>,
    private val limit: Int
) : FlowCollector<List<PlaybackHistory>> {
    override suspend fun emit(value: List<PlaybackHistory>) {
        // Sorting first lets distinctBy keep each content id's newest entry, whatever its
        // provider.
        downstream.emit(
            value.filter { item -> item.contentType == ContentType.LIVE }
                .sortedByDescending { it.lastWatchedAt }
                .distinctBy { it.contentId }
                .map { it.contentId }
                .take(limit)
        )
    }
}
