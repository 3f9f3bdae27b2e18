package com.bririro.data.repository

import com.bririro.data.local.entity.MovieBrowseEntity
import com.bririro.data.mapper.toDomain
import com.bririro.domain.model.Movie
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that maps each List<MovieBrowseEntity> to List<Movie> via map { it.toDomain() }.
 * This collector is instantiated by FastFlow11MapFlow.collect() for every collection.
 */
class FastFlow11MapCollector(
    private val collector: FlowCollector<List<Movie>>
) : FlowCollector<List<MovieBrowseEntity>> {

    /**
     * Each upstream list is mapped in full and sent on as one new list; an empty list is still
     * emitted, as an empty list.
     */
    override suspend fun emit(value: List<MovieBrowseEntity>) {
        collector.emit(value.map { it.toDomain() })
    }
}
