/*
 * Emits one preview result, built from the params with an empty map, with both boolean flags set
 * to false.
 */
package com.bririro.feature.catalog.presentation.movies

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<MoviesViewModel.PreviewLoadResult>.emitPreviewCatalog(
    viewModel: MoviesViewModel,
    params: MovieCatalogParams
) {
    emit(
        MoviesViewModel.PreviewLoadResult(
            viewModel.buildPreviewCatalog(params, emptyMap()),
            false,
            false
        )
    )
}
