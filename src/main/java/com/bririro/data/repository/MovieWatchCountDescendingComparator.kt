/*
 * Sorts movies by watch count, highest first; movies missing from the map count as zero.
 */
package com.bririro.data.repository

import com.bririro.domain.model.Movie

internal class MovieWatchCountDescendingComparator(
    private val watchCounts: Map<Long, Int>
) : Comparator<Movie> {
    override fun compare(o1: Movie, o2: Movie): Int = compareValues(watchCounts[o2.id] ?: 0, watchCounts[o1.id] ?: 0)
}
