/*
 * Orders series by watch count, most watched first; a series missing from the map counts as 0.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series

internal class WatchCountDescendingComparator(
    private val watchCounts: Map<Long, Int>
) : Comparator<Series> {
    override fun compare(a: Series, b: Series): Int =
        compareValues(watchCounts[b.id] ?: 0, watchCounts[a.id] ?: 0)
}
