/*
 * Wraps an upstream movie-list flow so that its collectors receive lists reordered by the given
 * ids.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Movie

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MovieOrderingFlow(
    private val upstream: Flow<List<Movie>>,
    private val viewModel: DashboardViewModel,
    private val ids: List<Long>
) : Flow<List<Movie>> {
    override suspend fun collect(collector: FlowCollector<List<Movie>>) {
        // Each collection builds a fresh MovieOrderingCollector around the caller's collector and
        // shares the same view model and ids.
        upstream.collect(MovieOrderingCollector(collector, viewModel, ids))
    }
}
