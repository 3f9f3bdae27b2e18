/*
 * Wraps a previous movie ordering and breaks its ties by ascending streamId.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.MovieEntity
import kotlin.comparisons.compareValues

internal class MovieThenByStreamIdComparator(
    private val previous: Comparator<MovieEntity>
) : Comparator<MovieEntity> {
    override fun compare(a: MovieEntity, b: MovieEntity): Int {
        val compareResult = previous.compare(a, b)
        // Only a zero from previous reaches the streamId step, so the earlier ordering always
        // decides first.
        return if (compareResult != 0) compareResult else compareValues(a.streamId, b.streamId)
    }
}
