/*
 * Bridges upstream entity lists to a downstream movie collector by converting each list to domain
 * movies as it arrives.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.MovieBrowseEntity
import com.bririro.data.mapper.toDomain
import com.bririro.domain.model.Movie
import kotlinx.coroutines.flow.FlowCollector

class MovieRepositoryImplmovieBrowseSourcefastFlow81invokeSuspendinlinedmap12(
    private val unsafeFlow: FlowCollector<List<Movie>>
) : FlowCollector<List<MovieBrowseEntity>> {
    override suspend fun emit(value: List<MovieBrowseEntity>) {
        // Each entity is converted independently; the list keeps its length and order, and an
        // empty input emits an empty movie list.
        return unsafeFlow.emit(value.map { it.toDomain() })
    }
}
