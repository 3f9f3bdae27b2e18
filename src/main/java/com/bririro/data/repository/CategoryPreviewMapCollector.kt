/*
 * Turns each emitted list of browse rows into domain movies and forwards it paired with the
 * category ID.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.MovieBrowseEntity
import com.bririro.data.mapper.toDomain
import com.bririro.domain.model.Movie
import kotlinx.coroutines.flow.FlowCollector

internal class CategoryPreviewMapCollector(
    private val collector: FlowCollector<Pair<Long, List<Movie>>>,
    private val level: Int,
    private val cat: CategoryEntity
) : FlowCollector<List<MovieBrowseEntity>> {
    override suspend fun emit(value: List<MovieBrowseEntity>) {
        // At level 3 or above, rows flagged isUserProtected are dropped before mapping; below 3
        // every row passes.
        val preview = value
            .let { rows -> if (level >= 3) rows.filterNot { it.isUserProtected } else rows }
            .map { it.toDomain() }
        collector.emit(cat.categoryId to preview)
    }
}
