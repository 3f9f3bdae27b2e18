/*
 * Orders series by name ignoring case, so "apple" and "Apple" compare equal.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series

internal class SeriesNameComparator : Comparator<Series> {
    override fun compare(a: Series, b: Series): Int =
        compareValues(a.name.lowercase(), b.name.lowercase())
}
