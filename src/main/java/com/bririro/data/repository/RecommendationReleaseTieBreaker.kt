/*
 * Keeps the primary movie ordering and, only on a tie, puts the movie with the higher repository
 * release score first.
 */
package com.bririro.data.repository

import com.bririro.domain.model.Movie

internal class RecommendationReleaseTieBreaker(
    private val primary: Comparator<Movie>,
    private val repository: MovieRepositoryImpl
) : Comparator<Movie> {
    override fun compare(o1: Movie, o2: Movie): Int {
        val base = primary.compare(o1, o2)
        if (base != 0) return base
        // Arguments are swapped so a larger score sorts earlier.
        return compareValues(repository.movieReleaseScore(o2), repository.movieReleaseScore(o1))
    }
}
