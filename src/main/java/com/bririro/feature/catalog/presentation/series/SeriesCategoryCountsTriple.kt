/*
 * Bundles category counts, the total series count and the category list into one Triple, the value
 * SeriesProviderCountsFlow emits.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Category

internal class SeriesCategoryCountsTriple {
    suspend operator fun invoke(
        counts: Map<Long, Int>,
        totalSeries: Int,
        categories: List<Category>
    ): Triple<Map<Long, Int>, Int, List<Category>> = Triple(counts, totalSeries, categories)
}
