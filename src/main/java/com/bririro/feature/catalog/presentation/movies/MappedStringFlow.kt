/*
 * A cold `Flow<String>` that, on each collection, collects the upstream flow through a
 * `MappedStringFlowCollector` that wraps the downstream collector.
 */
package com.bririro.feature.catalog.presentation.movies

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedStringFlow(private val upstream: Flow<String>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(MappedStringFlowCollector(collector))
    }
}
