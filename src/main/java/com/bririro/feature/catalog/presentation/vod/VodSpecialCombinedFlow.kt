package com.bririro.feature.catalog.presentation.vod

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

/** Emits the latest values of all given flows as one array. */
class VodSpecialCombinedFlow(
    private val flows: Array<Flow<Any?>>
) : Flow<Array<Any?>> {
    /**
     * Nothing is emitted until every flow has emitted at least once.
     */
    override suspend fun collect(collector: FlowCollector<Array<Any?>>) {
        combine(*flows) { it }.collect(collector)
    }
}
