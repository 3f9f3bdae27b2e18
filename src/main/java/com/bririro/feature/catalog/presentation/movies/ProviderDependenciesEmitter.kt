/*
 * Builds the catalog parameter stream for one active provider. It records the provider id on the
 * view model, merges the eight provider-scoped dependency flows with the browse search query, and
 * forwards only those parameter sets whose dependenciesKey differs from the previous one.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<MovieCatalogParams>.emitProviderDependencies(
    moviesViewModel: MoviesViewModel,
    activeProvider: LegacyProvider
) {
    // This is assigned before collection starts, so the id is already set when the first combined
    // value reaches downstream code.
    moviesViewModel.activeProviderId = activeProvider.id

    // The order of the array below must match the indices that MovieDependenciesFlow reads:
    // favorites, custom categories, provider categories, item counts, library count, hidden ids,
    // sort mode and pinned ids.
    emitAll(
        combine(
            MovieDependenciesFlow(
                flows = arrayOf(
                    moviesViewModel.favoriteRepository.getAllFavorites(activeProvider.id, ContentType.MOVIE),
                    moviesViewModel.getCustomCategories(activeProvider.id, ContentType.MOVIE),
                    moviesViewModel.movieRepository.getCategories(activeProvider.id),
                    moviesViewModel.movieRepository.getCategoryItemCounts(activeProvider.id),
                    moviesViewModel.movieRepository.getLibraryCount(activeProvider.id),
                    moviesViewModel.preferencesRepository.getHiddenCategoryIds(activeProvider.id, ContentType.MOVIE),
                    moviesViewModel.preferencesRepository.getCategorySortMode(activeProvider.id, ContentType.MOVIE),
                    moviesViewModel.preferencesRepository.getPinnedCategoryIds(activeProvider.id, ContentType.MOVIE)
                ),
                provider = activeProvider,
                moviesViewModel = moviesViewModel
            ),
            moviesViewModel.searchQueryForBrowse,
            searchQueryCombiner(activeProvider)
        ).distinctUntilChangedBy(dependenciesKey)
    )
}
