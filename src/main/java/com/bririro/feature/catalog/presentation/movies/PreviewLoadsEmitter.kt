/*
 * Reruns the preview load for these params each time the preview batch size emits. transformLatest
 * cancels any load still running when a new size arrives.
 */
package com.bririro.feature.catalog.presentation.movies

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest

@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun FlowCollector<MoviesViewModel.PreviewLoadResult>.emitPreviewLoads(
    moviesViewModel: MoviesViewModel,
    params: MovieCatalogParams
) {
    emitAll(
        moviesViewModel._previewBatchSize.transformLatest(previewLoadTransform(params, moviesViewModel))
    )
}
