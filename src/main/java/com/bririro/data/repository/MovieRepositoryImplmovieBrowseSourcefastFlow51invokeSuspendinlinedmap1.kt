/*
 * Adapts a flow of browse-entity lists into a flow of movie lists. Each collect call subscribes to
 * the wrapped upstream and passes every emitted list through the mapping collector, so no work
 * happens until collection starts.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.MovieBrowseEntity
import com.bririro.domain.model.Movie
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MovieRepositoryImplmovieBrowseSourcefastFlow51invokeSuspendinlinedmap1(
    private val unsafeTransformInlined: Flow<List<MovieBrowseEntity>>
) : Flow<List<Movie>> {
    override suspend fun collect(collector: FlowCollector<List<Movie>>) {
        val upstream =
            unsafeTransformInlined
        // This call suspends until the upstream completes, and each upstream emission runs the
        // mapping collector before the next one.
        return upstream.collect(
            MovieRepositoryImplmovieBrowseSourcefastFlow51invokeSuspendinlinedmap12(collector)
        )
    }
}
