/*
 * For movie pairs, keeps the primary ordering and, only on a tie, puts the movie with the higher
 * repository release score first, ignoring the second element.
 */
package com.bririro.data.repository

import com.bririro.domain.model.Movie

internal class RecommendationPairReleaseTieBreaker<T>(
    private val primary: Comparator<Pair<Movie, T>>,
    private val repository: MovieRepositoryImpl
) : Comparator<Pair<Movie, T>> {
    override fun compare(o1: Pair<Movie, T>, o2: Pair<Movie, T>): Int {
        val base = primary.compare(o1, o2)
        if (base != 0) return base
        return compareValues(repository.movieReleaseScore(o2.first), repository.movieReleaseScore(o1.first))
    }
}
