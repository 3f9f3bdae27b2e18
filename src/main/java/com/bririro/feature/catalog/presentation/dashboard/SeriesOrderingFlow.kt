/*
 * Wraps an upstream series-list flow so that its collectors receive lists reordered by the given
 * ids.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Series

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SeriesOrderingFlow(
    private val upstream: Flow<List<Series>>,
    private val viewModel: DashboardViewModel,
    private val ids: List<Long>
) : Flow<List<Series>> {
    override suspend fun collect(collector: FlowCollector<List<Series>>) {
        // Each collection builds a fresh SeriesOrderingCollector around the caller's collector and
        // shares the same view model and ids.
        upstream.collect(SeriesOrderingCollector(collector, viewModel, ids))
    }
}
