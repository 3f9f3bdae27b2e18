/*
 * Runs a one-shot movie search for the provider and query, builds a search catalog from the hits
 * and the given category data, and emits it as one finished result.
 */
package com.bririro.feature.catalog.presentation.movies

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

internal suspend fun FlowCollector<MoviesViewModel.PreviewLoadResult>.emitPreviewLoadResult(
    moviesViewModel: MoviesViewModel,
    params: MovieCatalogParams
) {
    // first() takes only the repository's current results, so later changes to the search results
    // never produce another emission.
    val searchResults = moviesViewModel.movieRepository.searchMovies(params.providerId, params.query).first()
    emit(
        MoviesViewModel.PreviewLoadResult(
            moviesViewModel.buildSearchCatalog(
                allMovies = searchResults,
                allFavorites = params.allFavorites,
                customCats = params.customCategories,
                providerCategories = params.providerCategories,
                hiddenCategoryIds = params.hiddenCategoryIds,
                pinnedCategoryIds = params.pinnedCategoryIds
            ).copy(
                libraryCount = searchResults.size
            ),
            isLoadingPreviewRows = false,
            hasMorePreviewRows = false
        )
    )
}
