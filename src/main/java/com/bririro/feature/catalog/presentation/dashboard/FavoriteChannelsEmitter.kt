/*
 * Re-emits all values of the view model's channel flow for the given ordered ids.
 */
package com.bririro.feature.catalog.presentation.dashboard

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private suspend fun FlowCollector<Any?>.emitChannelsForIds(
    model: DashboardViewModel,
    ids: List<Long>
) {
    emitAll(model.loadChannelsByOrderedIds(ids))
}
