/*
 * Passes each movie list to the wrapped collector after reordering it by the requested ids.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Movie

import kotlinx.coroutines.flow.FlowCollector

class MovieOrderingCollector(
    private val collector: FlowCollector<List<Movie>>,
    private val viewModel: DashboardViewModel,
    private val ids: List<Long>
) : FlowCollector<List<Movie>> {
    /**
     * with(viewModel) brings orderedByRequestedMovieIds into scope from the view model.
     */
    override suspend fun emit(value: List<Movie>) =
        collector.emit(with(viewModel) { value.orderedByRequestedMovieIds(ids) })
}
