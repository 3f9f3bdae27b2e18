/*
 * Wraps a previous series ordering and breaks its ties by name, ignoring letter case.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.SeriesEntity
import kotlin.comparisons.compareValues

internal class SeriesThenByNameComparator(
    private val previous: Comparator<SeriesEntity>
) : Comparator<SeriesEntity> {
    override fun compare(a: SeriesEntity, b: SeriesEntity): Int {
        val compareResult = previous.compare(a, b)
        // The name is consulted only when previous returns zero, so "lost" and "Lost" then compare
        // equal.
        return if (compareResult != 0) compareResult else compareValues(a.name.lowercase(), b.name.lowercase())
    }
}
