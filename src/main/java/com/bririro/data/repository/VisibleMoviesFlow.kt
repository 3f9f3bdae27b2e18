/*
 * Presents an entity-list flow as a movie-list flow by routing each collection through the mapping
 * collector.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.MovieBrowseEntity
import com.bririro.domain.model.Movie
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class VisibleMoviesFlow(
    private val flow: Flow<List<MovieBrowseEntity>>,
) : Flow<List<Movie>> {
    override suspend fun collect(collector: FlowCollector<List<Movie>>) {
        // Source emissions are mapped one at a time, in order.
        flow.collect(VisibleMoviesCollector(collector))
    }
}
