/*
 * Forwards each list of browse entities to a downstream movie collector after mapping every entry
 * to its domain form.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.MovieBrowseEntity
import com.bririro.data.mapper.toDomain
import com.bririro.domain.model.Movie
import kotlinx.coroutines.flow.FlowCollector

internal class VisibleMoviesCollector(
    private val collector: FlowCollector<List<Movie>>,
) : FlowCollector<List<MovieBrowseEntity>> {
    override suspend fun emit(value: List<MovieBrowseEntity>) {
        // An empty list is forwarded as an empty list.
        collector.emit(value.map { it.toDomain() })
    }
}
