/*
 * Orders series from highest to lowest rating by swapping the arguments to compareValues.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series

internal class RatingDescendingComparator : Comparator<Series> {
    override fun compare(a: Series, b: Series): Int =
        compareValues(b.rating, a.rating)
}
