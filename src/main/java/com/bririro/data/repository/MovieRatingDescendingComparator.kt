/*
 * Sorts movies by rating descending, passing the second movie's rating first.
 */
package com.bririro.data.repository

import com.bririro.domain.model.Movie

internal class MovieRatingDescendingComparator : Comparator<Movie> {
    override fun compare(o1: Movie, o2: Movie): Int = compareValues(o2.rating, o1.rating)
}
