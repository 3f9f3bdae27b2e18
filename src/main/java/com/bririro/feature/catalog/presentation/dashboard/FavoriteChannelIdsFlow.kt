/*
 * Turns a favorites flow into a flow of channel id lists: each collect wraps the downstream
 * collector in FavoriteChannelIdsCollector and collects the source through it.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Favorite

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FavoriteChannelIdsFlow(
    private val source: Flow<List<Favorite>>
) : Flow<List<Long>> {
    override suspend fun collect(collector: FlowCollector<List<Long>>) {
        source.collect(FavoriteChannelIdsCollector(collector))
    }
}
