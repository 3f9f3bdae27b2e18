/*
 * Emits one search catalog result that is built with no movies and has both boolean flags set to
 * false.
 */
package com.bririro.feature.catalog.presentation.movies

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<MoviesViewModel.PreviewLoadResult>.emitSearchCatalog(
    viewModel: MoviesViewModel,
    params: MovieCatalogParams
) {
    // Only favorites, custom and provider categories, and hidden and pinned ids are passed in. The
    // category counts, library count, sort mode and selection from the params are ignored, and the
    // underlying total category count is forced to 0.
    emit(
        MoviesViewModel.PreviewLoadResult(
            viewModel.buildSearchCatalog(
                allMovies = emptyList(),
                allFavorites = params.allFavorites,
                customCats = params.customCategories,
                providerCategories = params.providerCategories,
                hiddenCategoryIds = params.hiddenCategoryIds,
                pinnedCategoryIds = params.pinnedCategoryIds
            ).copy(
                providerMovieUnderlyingTotalCategoryCount = 0
            ),
            false,
            false
        )
    )
}
