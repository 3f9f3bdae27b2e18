/*
 * Orders series by rating, highest first, by swapping the arguments passed to compareValues.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.SeriesEntity
import kotlin.comparisons.compareValues

internal class SeriesRatingDescendingComparator : Comparator<SeriesEntity> {
    override fun compare(a: SeriesEntity, b: SeriesEntity): Int = compareValues(b.rating, a.rating)
}
