/*
 * Converts each upstream emission, read as browse entities, into a list of domain movies emitted
 * downstream.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.MovieBrowseEntity
import com.bririro.data.mapper.toDomain
import com.bririro.domain.model.Movie

import kotlinx.coroutines.flow.FlowCollector

class MovieBrowseFastFlow20Collector<T>(
    private val downstream: FlowCollector<List<Movie>>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Non-list values throw ClassCastException here.
        val entities = value as List<MovieBrowseEntity>
        downstream.emit(entities.map { it.toDomain() })
    }
}
