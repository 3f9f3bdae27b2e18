/*
 * Picks one of four DAO count flows for a provider, by grouping mode and by a flag that chooses
 * the plain-named or raw-named query, and forwards all of that flow's emissions to the collector.
 */
package com.bririro.data.repository

import com.bririro.domain.model.LiveChannelGroupingMode
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import com.bririro.data.local.entity.CategoryCount

internal suspend fun ChannelRepositoryImpl.emitDecorativeCategoryCounts(
    collector: FlowCollector<List<CategoryCount>>,
    modeFlagPair: Pair<LiveChannelGroupingMode, Boolean>,
    providerId: Long
) {
    val groupingMode = modeFlagPair.first
    val reuseOptimizedDecorativeAuxiliary = modeFlagPair.second
    // Only GROUPED takes the grouped queries, and every other mode uses the ungrouped ones.
    val countSource = if (groupingMode == LiveChannelGroupingMode.GROUPED) {
        if (reuseOptimizedDecorativeAuxiliary) channelDao.getGroupedCategoryCounts(providerId)
        else channelDao.getRawGroupedCategoryCounts(providerId)
    } else {
        if (reuseOptimizedDecorativeAuxiliary) channelDao.getCategoryCounts(providerId)
        else channelDao.getRawCategoryCounts(providerId)
    }
    collector.emitAll(countSource)
}
