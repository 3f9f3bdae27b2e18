/*
 * Orders movies by rating, highest first, by swapping the arguments passed to compareValues.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.MovieEntity
import kotlin.comparisons.compareValues

internal class MovieRatingDescendingComparator : Comparator<MovieEntity> {
    override fun compare(a: MovieEntity, b: MovieEntity): Int = compareValues(b.rating, a.rating)
}
