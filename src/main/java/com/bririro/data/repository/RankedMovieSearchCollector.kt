/*
 * Search collector: each upstream list of browse entities becomes movies, which rankSearchResults
 * processes against the stored search text using each movie's name, and the outcome goes
 * downstream.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.MovieBrowseEntity
import com.bririro.data.mapper.toDomain
import com.bririro.data.util.rankSearchResults
import com.bririro.domain.model.Movie
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps browse entities to movies and ranks them against the normalized search text.
 */
class RankedMovieSearchCollector(
    private val unsafeFlow: FlowCollector<List<Movie>>,
    private val normalizedSearch: String
) : FlowCollector<List<MovieBrowseEntity>> {
    override suspend fun emit(value: List<MovieBrowseEntity>) {
        // Mapping runs before ranking so the ranking key can read the movie name, and the same
        // search text applies to every emitted list.
        val rankedResults =
            value.map { it.toDomain() }
                .rankSearchResults(normalizedSearch) { it.name }
        // Whatever list rankSearchResults returns, including an empty one, is emitted unchanged.
        return unsafeFlow.emit(rankedResults)
    }
}
