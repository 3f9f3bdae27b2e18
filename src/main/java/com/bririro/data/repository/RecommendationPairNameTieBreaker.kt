/*
 * For movie pairs, keeps the primary ordering and breaks its ties by the movie's lowercased name,
 * ascending, ignoring the second element.
 */
package com.bririro.data.repository

import com.bririro.domain.model.Movie

internal class RecommendationPairNameTieBreaker<T>(
    private val primary: Comparator<Pair<Movie, T>>
) : Comparator<Pair<Movie, T>> {
    override fun compare(o1: Pair<Movie, T>, o2: Pair<Movie, T>): Int {
        val base = primary.compare(o1, o2)
        if (base != 0) return base
        return compareValues(o1.first.name.lowercase(), o2.first.name.lowercase())
    }
}
