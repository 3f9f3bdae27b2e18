/*
 * Orders seasons by ascending season number through compareValues, returning zero when the numbers
 * are equal.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Season

internal class SeasonNumberComparator : Comparator<Season> {
    override fun compare(a: Season, b: Season): Int = compareValues(a.seasonNumber, b.seasonNumber)
}
