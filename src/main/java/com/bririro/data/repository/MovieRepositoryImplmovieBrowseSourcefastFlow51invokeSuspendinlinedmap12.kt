/*
 * Receives each list of browse entities from upstream, converts it element by element to domain
 * movies, and forwards the result to the downstream collector.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.MovieBrowseEntity
import com.bririro.data.mapper.toDomain
import com.bririro.domain.model.Movie
import kotlinx.coroutines.flow.FlowCollector

class MovieRepositoryImplmovieBrowseSourcefastFlow51invokeSuspendinlinedmap12(
    private val unsafeFlow: FlowCollector<List<Movie>>
) : FlowCollector<List<MovieBrowseEntity>> {
    override suspend fun emit(value: List<MovieBrowseEntity>) {
        // The mapping keeps order and size: an empty list goes downstream empty, and three
        // entities become three movies in the same order.
        return unsafeFlow.emit(value.map { it.toDomain() })
    }
}
