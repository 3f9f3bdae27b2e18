/*
 * Wraps a source flow so collecting it yields domain movie lists via
 * MovieBrowseFastFlow20Collector.
 */
package com.bririro.data.repository

import com.bririro.domain.model.Movie

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MovieBrowseFastFlow20Flow<T>(
    private val source: Flow<T>
) : Flow<List<Movie>> {
    override suspend fun collect(collector: FlowCollector<List<Movie>>) {
        // Each collect call collects the source anew.
        source.collect(
            com.bririro.data.repository.MovieBrowseFastFlow20Collector(collector))
    }
}
