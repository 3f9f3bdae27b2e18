/*
 * Orders movies by rating, highest first, by comparing the second movie's rating against the
 * first's.
 */
package com.bririro.data.repository

import com.bririro.domain.model.Movie

internal class RecommendationRatingDescendingComparator : Comparator<Movie> {
    override fun compare(o1: Movie, o2: Movie): Int = compareValues(o2.rating, o1.rating)
}
