package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Favorite

import kotlinx.coroutines.flow.FlowCollector

// Emits the content ids of ungrouped favorites in position order, capped at 12.
internal class FavoriteChannelIdsCollector(
    private val collector: FlowCollector<List<Long>>
) : FlowCollector<List<Favorite>> {
    override suspend fun emit(value: List<Favorite>) {
        // Grouped favorites are dropped before the cap, so they never take a slot. Ties in
        // position keep their input order.
        collector.emit(
            value
                .filter { it.groupId == null }
                .sortedBy { it.position }
                .map { it.contentId }
                .take(12)
        )
    }
}
