package com.bririro.data.repository

import com.bririro.data.local.entity.MovieBrowseEntity
import com.bririro.domain.model.Movie
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow implementation of a single .map { } operator that turns
 * browse entities into domain movies.
 */
class FastFlow14MapFlow(
    private val upstream: Flow<List<MovieBrowseEntity>>
) : Flow<List<Movie>> {

    /**
     * Each call collects upstream again through its own new collector, so separate collections
     * share no mapping state.
     */
    override suspend fun collect(collector: FlowCollector<List<Movie>>) {
        upstream.collect(FastFlow14MapCollector(collector))
    }
}
