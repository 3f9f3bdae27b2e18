/*
 * Each collect call collects the upstream string flow anew, passing every value through a
 * MappedSeriesCollector that wraps the caller's collector.
 */
package com.bririro.feature.catalog.presentation.series

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MappedSeriesFlow(
    private val upstream: Flow<String>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(MappedSeriesCollector(collector))
    }
}
