package com.bririro.feature.catalog.presentation.movies

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

// The open category's paging state, applied to the grid's loading flags as it changes.
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
internal suspend fun MoviesViewModel.collectCategoryHydration(providerIds: Flow<Long?>) {
    combine(providerIds, _uiState.selectedCategoryId()) { providerId, categoryId -> providerId to categoryId }
        .distinctUntilChanged()
        .flatMapLatest { pair -> flow { emitCategoryHydration(this, pair) } }
        .collect { applyCategoryHydration(it) }
}

// Emits the hydration state of a provider category, or a single null when either id is missing.
private suspend fun MoviesViewModel.emitCategoryHydration(
    collector: FlowCollector<com.bririro.domain.model.VodCategoryHydration?>,
    pair: Pair<Long?, Long?>
) {
    val providerId = pair.first
    val categoryId = pair.second
    collector.emitAll(
        if (providerId == null || categoryId == null) {
            // One null is emitted rather than nothing, so collectors still receive a value while
            // the provider or category is unset.
            flowOf(null)
        } else {
            movieRepository.observeCategoryHydration(providerId, categoryId)
        }
    )
}

// Id of the provider category whose name matches the selected category, if any.
private fun Flow<com.bririro.feature.catalog.presentation.movies.MoviesUiState>.selectedCategoryId(): Flow<Long?> =
    map { state -> state.providerCategories.firstOrNull { it.name == state.selectedCategory }?.id }

/**
 * Drops surrounding whitespace, so " drama " and "drama" produce the same string.
 */
private fun Flow<String>.trimmed(): Flow<String> = map { it.trim() }
