/*
 * Passes each series list to the wrapped collector after reordering it by the requested ids.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Series

import kotlinx.coroutines.flow.FlowCollector

class SeriesOrderingCollector(
    private val collector: FlowCollector<List<Series>>,
    private val viewModel: DashboardViewModel,
    private val ids: List<Long>
) : FlowCollector<List<Series>> {
    /**
     * with(viewModel) brings orderedByRequestedSeriesIds into scope from the view model.
     */
    override suspend fun emit(value: List<Series>) =
        collector.emit(with(viewModel) { value.orderedByRequestedSeriesIds(ids) })
}
