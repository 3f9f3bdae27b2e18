package com.bririro.data.repository

import com.bririro.data.local.entity.MovieBrowseEntity
import com.bririro.data.mapper.toDomain
import com.bririro.domain.model.Movie

import kotlinx.coroutines.flow.FlowCollector

internal class TopRatedPreviewCollector<T>(
    private val collector: FlowCollector<List<Movie>>
) : FlowCollector<List<MovieBrowseEntity>> {
    /**
     * Maps each emitted entity list one-to-one to domain movies; an empty list emits an empty
     * list.
     */
    override suspend fun emit(value: List<MovieBrowseEntity>) {
        collector.emit(value.map { it.toDomain() })
    }
}
