/*
 * Adapts the repository's flow of category preview maps into a flow of PreviewLoadResult. Each
 * collect subscribes to the upstream once and wraps the caller's collector in a
 * CategoryPreviewMapCollector, so every emitted map becomes one result.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Movie
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CategoryPreviewMapFlow(private val upstream: Flow<Map<Long, List<Movie>>>, private val categoryIds: List<Long>, private val params: MovieCatalogParams, private val batchSize: Int, private val model: MoviesViewModel) : Flow<MoviesViewModel.PreviewLoadResult> {
    override suspend fun collect(collector: FlowCollector<MoviesViewModel.PreviewLoadResult>) {
        upstream.collect(CategoryPreviewMapCollector(collector, categoryIds, params, batchSize, model))
    }
}
