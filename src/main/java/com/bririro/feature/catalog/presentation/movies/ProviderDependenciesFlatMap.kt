/*
 * Merges six movie data sources for one provider, then joins them with Trakt account, watchlist
 * and discovery state, then with the selected category name, load limit, browse search query,
 * library filter and sort. Any change in any input yields a fresh request from
 * SelectedCategoryRequestCombiner.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll

// Builds the selected-category request stream for one provider from its category data,
// Trakt state and the current browse inputs.
class ProviderDependenciesFlatMap(
    private val viewModel: MoviesViewModel
) : suspend (FlowCollector<Any?>, LegacyProvider) -> Unit {
    override suspend operator fun invoke(collector: FlowCollector<Any?>, provider: LegacyProvider) {
        // This order is the index contract read by CategorySelectionCombiner. Each source is
        // scoped to this provider's id, and where a content type is passed it is
        // ContentType.MOVIE.
        val flows = arrayOf<Flow<*>>(
            viewModel.favoriteRepository.getAllFavorites(provider.id, ContentType.MOVIE),
            viewModel.getCustomCategories(provider.id, ContentType.MOVIE),
            viewModel.movieRepository.getCategories(provider.id),
            viewModel.movieRepository.getCategoryItemCounts(provider.id),
            viewModel.preferencesRepository.getHiddenCategoryIds(provider.id, ContentType.MOVIE),
            viewModel.preferencesRepository.getCategorySortMode(provider.id, ContentType.MOVIE)
        )
        // Nothing is emitted until every category source and each Trakt state has produced a
        // value, because combine waits for all its inputs.
        val flow = CategorySelectionDependenciesFlow(flows)
            .combine(
                combine(viewModel.traktAccount.state, viewModel.traktWatchlist.state, TraktLibraryStateCombiner()),
                TraktDependenciesCombiner()
            )
            .combine(viewModel.traktDiscovery.state, TraktDiscoveryCombiner())
        // The name is derived from the mutable UI state itself. SelectedCategorySnapshotCollector
        // also writes to this state, so without distinctUntilChanged each snapshot write would
        // re-emit the same name and rebuild the request.
        val uiStateFlow = viewModel._uiState
        val flow2 = flow.combine(
            combine(
                SelectedCategoryNameFlow(uiStateFlow).distinctUntilChanged(),
                viewModel._selectedCategoryLoadLimit,
                viewModel.searchQueryForBrowse,
                viewModel._selectedLibraryFilterType,
                viewModel._selectedLibrarySortBy,
                SelectedCategoryInputsCombiner()
            ),
            SelectedCategoryRequestCombiner(provider)
        )
        // emitAll collects flow2 into the outer collector and suspends this call for as long as
        // flow2 runs.
        collector.emitAll(flow2)
    }
}
