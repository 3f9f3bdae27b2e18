/*
 * Orders series by rating, highest first, because the arguments are swapped.
 */
package com.bririro.data.repository

import com.bririro.domain.model.Series

private class SeriesRatingDescendingComparator : Comparator<Series> {
    override fun compare(o1: Series, o2: Series): Int = compareValues(o2.rating, o1.rating)
}
