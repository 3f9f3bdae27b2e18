/*
 * Builds, for one provider, a flow of selected-series-category requests. Six provider-scoped
 * sources are combined into the selection dependencies, then joined step by step with Trakt
 * account and watchlist state, Trakt discovery state and the user's browse inputs. A new
 * SelectedSeriesCategoryRequest is emitted whenever any source emits. Nothing is emitted until
 * every source has emitted at least once, because combine waits for a first value from each.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Category
import com.bririro.domain.model.CategorySortMode
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Favorite
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.policy.applyProviderCategoryDisplayPreferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map

/** Builds the selected-category request flow for the given provider and emits it into the collector. */
class ProviderFlatMapTransform(private val viewModel: SeriesViewModel) {

    /**
     * The vararg combine hands back untyped values, so the casts to list, set and sort-mode types
     * are unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke(
        collector: FlowCollector<Any?>,
        provider: LegacyProvider,
    ) {
        // The position of each flow fixes the index it is read from below. Reordering this array
        // without updating the casts breaks them at runtime. Recently watched history is capped at
        // 100 entries for the provider.
        val flows: Array<Flow<*>> = arrayOf(
            viewModel.favoriteRepository.getAllFavorites(provider.id, ContentType.SERIES),
            viewModel.getCustomCategories(provider.id, ContentType.SERIES),
            viewModel.seriesRepository.getCategories(provider.id),
            viewModel.playbackHistoryRepository.getRecentlyWatchedByProvider(provider.id, 100),
            viewModel.preferencesRepository.getHiddenCategoryIds(provider.id, ContentType.SERIES),
            viewModel.preferencesRepository.getCategorySortMode(provider.id, ContentType.SERIES),
        )
        // Each emission carries the latest value of all six sources, so a change to any one of
        // them rebuilds the whole dependency object.
        val selectionDependencies: Flow<SeriesCategorySelectionDependencies> = combine(*flows) { values ->
            val favorites = values[0] as List<Favorite>
            val customCategories = values[1] as List<Category>
            val providerCategories = values[2] as List<Category>
            val recentlyWatched = values[3] as List<PlaybackHistory>
            val hiddenCategoryIds = values[4] as Set<Long>
            val sortMode = values[5] as CategorySortMode
            // Hidden ids and the sort mode are applied only to provider categories. Custom
            // categories pass through as they are, and the raw hidden-id set is kept alongside
            // them.
            SeriesCategorySelectionDependencies(
                favorites = favorites,
                recentlyWatched = recentlyWatched,
                customCategories = customCategories,
                providerCategories = providerCategories.applyProviderCategoryDisplayPreferences(
                    hiddenCategoryIds = hiddenCategoryIds,
                    sortMode = sortMode,
                ),
                hiddenCategoryIds = hiddenCategoryIds,
            )
        }
        // Watchlist series count as followed only while the account is Bound. Any other account
        // state yields an empty list, even if the watchlist state still holds series. Selection
        // inputs read selectedCategory through distinctUntilChanged, so other UI state updates do
        // not produce a new request.
        val emittedFlow: Flow<Any?> = selectionDependencies
            .combine(
                combine(viewModel.traktAccount.state, viewModel.traktWatchlist.state) { account, watchlist -> account to watchlist },
            ) { deps, (account, watchlist) ->
                val followed = when (account) {
                    is TraktBindingState.Bound -> watchlist.seriesWatchlist
                    else -> emptyList()
                }
                TraktWatchlistMerged(deps, followed)
            }
            .combine(viewModel.traktDiscovery.state) { merged, discovery ->
                SeriesCategorySelectionWithTrakt(
                    dependencies = merged.dependencies,
                    traktFollowedSeries = merged.followedSeries,
                    traktDiscoveryMetadataById = discovery.metadataById,
                    traktDiscoverySeries = discovery.series,
                    traktDiscoverySeriesState = discovery.state,
                )
            }
            .combine(
                combine(
                    viewModel._uiState
                        .map { it.selectedCategory }
                        .distinctUntilChanged(),
                    viewModel._selectedCategoryLoadLimit,
                    viewModel.searchQueryForBrowse,
                    viewModel._selectedLibraryFilterType,
                    viewModel._selectedLibrarySortBy,
                ) { selectedCategory, loadLimit, browseSearchQuery, libraryFilterType, browseSortBy ->
                    SeriesCategoryRequestInputs(
                        selectedCategory = selectedCategory,
                        loadLimit = loadLimit,
                        browseSearchQuery = browseSearchQuery,
                        libraryFilterType = libraryFilterType,
                        browseSortBy = browseSortBy,
                    )
                },
            ) { base, inputs ->
                SelectedSeriesCategoryRequest(provider, base, inputs)
            }
        // This suspends for as long as the combined flow runs, forwarding every request to the
        // collector.
        collector.emitAll(emittedFlow)
    }
}
