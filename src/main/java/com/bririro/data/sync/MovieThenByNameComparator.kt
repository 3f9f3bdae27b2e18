/*
 * Wraps a previous movie ordering and breaks its ties by name, ignoring letter case.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.MovieEntity
import kotlin.comparisons.compareValues

internal class MovieThenByNameComparator(
    private val previous: Comparator<MovieEntity>
) : Comparator<MovieEntity> {
    override fun compare(a: MovieEntity, b: MovieEntity): Int {
        val compareResult = previous.compare(a, b)
        // The name is consulted only when previous returns zero, so "alien" and "Alien" then
        // compare equal.
        return if (compareResult != 0) compareResult else compareValues(a.name.lowercase(), b.name.lowercase())
    }
}
