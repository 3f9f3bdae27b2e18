/*
 * Puts item counts keyed by category id, the library count and the categories into one Triple;
 * CategoryCountsFlatMapLatest passes its invoke as a combine transform.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Category

internal class CategoryCountsCombiner {
    suspend operator fun invoke(
        counts: Map<Long, Int>,
        libraryCount: Int,
        categories: List<Category>
    ): Triple<Map<Long, Int>, Int, List<Category>> {
        return Triple(counts, libraryCount, categories)
    }
}
