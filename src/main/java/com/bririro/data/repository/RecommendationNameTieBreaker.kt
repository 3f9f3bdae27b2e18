/*
 * Wraps a primary movie ordering and, only when it reports a tie, orders the two movies by
 * lowercased name, ascending.
 */
package com.bririro.data.repository

import com.bririro.domain.model.Movie

internal class RecommendationNameTieBreaker(
    private val primary: Comparator<Movie>
) : Comparator<Movie> {
    override fun compare(o1: Movie, o2: Movie): Int {
        val base = primary.compare(o1, o2)
        if (base != 0) return base
        return compareValues(o1.name.lowercase(), o2.name.lowercase())
    }
}
