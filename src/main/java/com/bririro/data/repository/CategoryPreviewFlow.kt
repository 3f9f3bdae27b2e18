/*
 * Adapts a flow of one category's browse rows into a flow of (category ID, preview movies) pairs,
 * with the mapping done by CategoryPreviewMapCollector on each emission.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.MovieBrowseEntity
import com.bririro.domain.model.Movie
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CategoryPreviewFlow(
    private val source: Flow<List<MovieBrowseEntity>>,
    private val level: Int,
    private val cat: CategoryEntity
) : Flow<Pair<Long, List<Movie>>> {
    override suspend fun collect(collector: FlowCollector<Pair<Long, List<Movie>>>) {
        source.collect(CategoryPreviewMapCollector(collector, level, cat))
    }
}
