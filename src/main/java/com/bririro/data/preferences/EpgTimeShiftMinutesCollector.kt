package com.bririro.data.preferences

import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns each per-provider shift map into this provider's minutes, emitting 0 when the map has no
 * entry for providerId.
 */
internal class EpgTimeShiftMinutesCollector(
    private val collector: FlowCollector<Int>,
    private val providerId: Long
) : FlowCollector<Map<Long, Int>> {
    override suspend fun emit(value: Map<Long, Int>) {
        collector.emit(value[providerId] ?: 0)
    }
}
