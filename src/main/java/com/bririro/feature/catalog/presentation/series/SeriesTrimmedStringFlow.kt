/*
 * Each collect call starts a fresh upstream collection and trims every value before the downstream
 * collector receives it.
 */
package com.bririro.feature.catalog.presentation.series

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SeriesTrimmedStringFlow(
    private val upstream: Flow<String>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(SeriesTrimmedStringCollector(collector))
    }
}
