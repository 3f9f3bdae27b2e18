/*
 * For movie pairs, keeps the primary ordering and breaks its ties by the movie's rating, highest
 * first, ignoring the second element.
 */
package com.bririro.data.repository

import com.bririro.domain.model.Movie

internal class RecommendationPairRatingTieBreaker<T>(
    private val primary: Comparator<Pair<Movie, T>>
) : Comparator<Pair<Movie, T>> {
    override fun compare(o1: Pair<Movie, T>, o2: Pair<Movie, T>): Int {
        val base = primary.compare(o1, o2)
        if (base != 0) return base
        return compareValues(o2.first.rating, o1.first.rating)
    }
}
