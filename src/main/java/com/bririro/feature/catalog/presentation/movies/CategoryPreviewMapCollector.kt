/*
 * Turns each map of category id to movies into a PreviewLoadResult for the downstream collector,
 * with the catalog built by buildPreviewCatalog.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Movie
import kotlinx.coroutines.flow.FlowCollector

internal class CategoryPreviewMapCollector(private val downstream: FlowCollector<MoviesViewModel.PreviewLoadResult>, private val categoryIds: List<Long>, private val params: MovieCatalogParams, private val batchSize: Int, private val model: MoviesViewModel) : FlowCollector<Map<Long, List<Movie>>> {
    override suspend fun emit(value: Map<Long, List<Movie>>) {
        // True only when none of the requested ids has an entry. A single present id makes it
        // false.
        val missingCategoryPreviews = categoryIds.none { it in value }
        // For example, 25 categories with batchSize 20 gives true, and exactly 20 gives false.
        val hasNextPage = params.providerCategories.size > batchSize
        downstream.emit(MoviesViewModel.PreviewLoadResult(model.buildPreviewCatalog(params, value), missingCategoryPreviews, hasNextPage))
    }
}
