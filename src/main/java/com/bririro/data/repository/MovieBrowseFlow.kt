/*
 * Builds a flow that prepares provider data for a library browse query and then emits exactly one
 * page of movies. Full category hydration is requested unless the query is a plain browse with
 * duplicates shown. For Xtream Codes providers, short-search category queries also load the
 * category before the page is fetched.
 */
package com.bririro.data.repository

import com.bririro.domain.model.LibraryBrowseQuery
import com.bririro.domain.model.Movie
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow

internal fun MovieRepositoryImpl.browseMovieFlow(query: LibraryBrowseQuery): Flow<com.bririro.domain.model.PagedResult<Movie>> = flow {
    val trimmedSearch = query.searchQuery.trim()
    // Searches under two characters after trimming count as no search; for example " a " trims to
    // "a", length 1.
    val isPlainBrowse = trimmedSearch.length < 2 &&
        query.filterBy.type == com.bririro.domain.model.LibraryFilterType.ALL &&
        query.sortBy == com.bririro.domain.model.LibrarySortBy.LIBRARY
    // Because of the && short-circuit, the duplicate preference is read only for plain browses.
    val showAllDuplicateMode =
        isPlainBrowse && preferencesRepository.vodDuplicateHandlingMode.first() ==
            com.bririro.domain.model.VodDuplicateHandlingMode.SHOW_ALL
    // Plain library browsing that shows all duplicates skips full category hydration
    if (!showAllDuplicateMode) query.categoryId?.let { c -> requestCategoryHydration(query.providerId, c, com.bririro.domain.model.VodCategoryHydrationRequest.COMPLETE) }
    query.categoryId?.let { categoryId ->
        if (trimmedSearch.length < 2) {
            val provider = loadCompatibilityProvider(query.providerId)
            // A null provider skips the load.
            if (provider?.type == com.bririro.domain.model.ProviderType.XTREAM_CODES) {
                val fetchLimit = browseFetchLimit(query)
                ensureXtreamCategoryLoaded(query.providerId, categoryId, shouldHydrateFullCatalog = true, fetchDetails = true, fetchLimit = fetchLimit)
            }
        }
    }
    emit(fetchMovieBrowseResult(query))
}
