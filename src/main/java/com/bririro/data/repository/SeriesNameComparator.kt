/*
 * Compares series by lowercased name, in ascending order, so case is ignored.
 */
package com.bririro.data.repository

import com.bririro.domain.model.Series

private class SeriesNameComparator : Comparator<Series> {
    override fun compare(o1: Series, o2: Series): Int = compareValues(o1.name.lowercase(), o2.name.lowercase())
}
