/*
 * Wraps a previous series ordering and breaks its ties by ascending seriesId.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.SeriesEntity
import kotlin.comparisons.compareValues

internal class SeriesThenByIdComparator(
    private val previous: Comparator<SeriesEntity>
) : Comparator<SeriesEntity> {
    override fun compare(a: SeriesEntity, b: SeriesEntity): Int {
        val compareResult = previous.compare(a, b)
        // Only a zero from previous reaches the seriesId step, so the earlier ordering always
        // decides first.
        return if (compareResult != 0) compareResult else compareValues(a.seriesId, b.seriesId)
    }
}
