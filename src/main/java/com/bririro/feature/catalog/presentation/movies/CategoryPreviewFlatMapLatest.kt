/*
 * Picks a flow of preview results from the query and batch size, then forwards every emission to
 * the collector. A blank query requests preview rows, at most 18 movies each, for the first
 * batchSize provider categories and maps them through CategoryPreviewMapFlow. If there are no
 * categories, it emits one result built from an empty map instead.
 */
package com.bririro.feature.catalog.presentation.movies

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

/** Switches to the preview source that matches the current query and category batch size. */
internal class CategoryPreviewFlatMapLatest(private val params: MovieCatalogParams, private val model: MoviesViewModel) {
    suspend fun invoke(collector: FlowCollector<MoviesViewModel.PreviewLoadResult>, batchSize: Int) {
        val previews = if (params.query.isBlank()) {
            // With 30 categories and batchSize 10, only the first 10 ids are requested.
            val ids = params.providerCategories.take(batchSize).map { it.id }
            if (ids.isEmpty()) {
                flow { emit(MoviesViewModel.PreviewLoadResult(model.buildPreviewCatalog(params, emptyMap()), false, false)) }
            } else {
                CategoryPreviewMapFlow(
                    model.movieRepository.getCategoryPreviewRows(
                        providerId = params.providerId,
                        categoryIds = ids,
                        limitPerCategory = 18
                    ),
                    ids,
                    params,
                    batchSize,
                    model
                )
            }
        } else if (params.query.length < 2) {
            // A one-character query emits an empty snapshot with both flags false. A query of two
            // or more characters sets the second flag to true.
            flow { emit(MoviesViewModel.PreviewLoadResult(MovieCatalogSnapshot(), false, false)) }
        } else {
            flow { emit(MoviesViewModel.PreviewLoadResult(MovieCatalogSnapshot(), true, false)) }
        }
        collector.emitAll(previews)
    }
}
