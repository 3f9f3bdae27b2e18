/*
 * Orders series by watch count, highest first; a series missing from the map counts as zero.
 */
package com.bririro.data.repository

import com.bririro.domain.model.Series

private class SeriesWatchCountDescendingComparator(
    private val watchCounts: Map<Long, Int>
) : Comparator<Series> {
    override fun compare(o1: Series, o2: Series): Int =
        compareValues(watchCounts[o2.id] ?: 0, watchCounts[o1.id] ?: 0)
}
