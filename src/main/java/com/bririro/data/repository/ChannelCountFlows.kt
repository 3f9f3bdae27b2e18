/*
 * Forwards a provider's channel count flow to a collector, from the plain-named query when the
 * flag is true and from the raw-named one otherwise.
 */
package com.bririro.data.repository

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private suspend fun ChannelRepositoryImpl.emitChannelCount(
    collector: FlowCollector<Int>,
    reuseOptimizedDecorativeAuxiliary: Boolean,
    providerId: Long
) {
    val countSource = if (reuseOptimizedDecorativeAuxiliary) {
        channelDao.getCount(providerId)
    } else {
        channelDao.getRawCount(providerId)
    }
    collector.emitAll(countSource)
}
