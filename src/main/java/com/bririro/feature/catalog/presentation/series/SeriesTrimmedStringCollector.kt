/*
 * Passes each upstream string on with leading and trailing whitespace removed, keeping the
 * original order.
 */
package com.bririro.feature.catalog.presentation.series

import kotlinx.coroutines.flow.FlowCollector

internal class SeriesTrimmedStringCollector(
    private val collector: FlowCollector<String>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Trimming turns a blank string into an empty one, which is still emitted rather than
        // dropped.
        collector.emit(value.trim())
    }
}

/** MappedSeriesFlow names this collector so. */
internal typealias MappedSeriesCollector = SeriesTrimmedStringCollector
