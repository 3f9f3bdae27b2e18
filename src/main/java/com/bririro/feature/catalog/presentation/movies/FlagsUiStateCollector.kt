/*
 * Applies the four movie-loading flags to the movies UI state. The flags arrive in the order built
 * by `movieFlagList`. When one of the two Trakt movie categories is selected and the movies are
 * not loaded, it also clears that selection and all of its paging data in the same atomic update.
 */
package com.bririro.feature.catalog.presentation.movies

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class FlagsUiStateCollector(private val viewModel: MoviesViewModel) : FlowCollector<List<Boolean>> {
    override suspend fun emit(value: List<Boolean>) {
            // List destructuring relies on position: index 0 is loaded, 1 is loading, 2 is
            // loading-more and 3 is has-more. A list shorter than four throws when it is
            // destructured.
            val (loadedMovies, isLoadingMovies, loadingMoreMovies, hasMoreMovies) = value
            viewModel._uiState.update { state ->
                // A selected Trakt category is reset when its flag is off.
                val clearDerivedCategoryState = when (state.selectedCategory) {
                    "__trakt_trending_movies__" -> !loadedMovies
                    "__trakt_popular_movies__" -> !loadedMovies
                    else -> false
                }
                // For example, with `selectedCategory` "__trakt_popular_movies__" and loaded
                // false, the selection becomes null, its items become empty, both counts become 0,
                // and every can-load and loading flag becomes false. Any other selection keeps its
                // existing values.
                state.copy(
                    isLoading = isLoadingMovies,
                    loadedProviderMoviesCatalog = loadedMovies,
                    hasMoreProviderMovies = hasMoreMovies,
                    isLoadingMoreMovies = loadingMoreMovies,
                    selectedCategory = if (clearDerivedCategoryState) null else state.selectedCategory,
                    selectedCategoryItems = if (clearDerivedCategoryState) emptyList() else state.selectedCategoryItems,
                    selectedCategoryLoadedCount = if (clearDerivedCategoryState) 0 else state.selectedCategoryLoadedCount,
                    selectedCategoryTotalCount = if (clearDerivedCategoryState) 0 else state.selectedCategoryTotalCount,
                    canLoadMoreSelectedCategory = if (clearDerivedCategoryState) false else state.canLoadMoreSelectedCategory,
                    isLoadingSelectedCategory = if (clearDerivedCategoryState) false else state.isLoadingSelectedCategory,
                    isLoadingMoreSelectedCategory = if (clearDerivedCategoryState) false else state.isLoadingMoreSelectedCategory
                )
            }
    }
}
