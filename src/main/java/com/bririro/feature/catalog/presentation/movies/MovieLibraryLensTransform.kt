/*
 * Builds one stream of library inputs for a provider by combining four repository flows: movie
 * favorites, recent history requested with 24, and top-rated and fresh previews requested with 18.
 * Once every source has emitted, each later emission from any of them sends a new
 * MovieLibraryLensDependencies downstream.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

internal class MovieLibraryLensTransform(private val viewModel: MoviesViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<MovieLibraryLensDependencies>,
        provider: LegacyProvider
    ) {
        val favoritesFlow = viewModel.favoriteRepository.getAllFavorites(provider.id, ContentType.MOVIE)
        // History is not limited to movies here; MovieLibraryLensUpdater filters by content type,
        // so fewer movie entries may remain.
        val historyFlow = viewModel.playbackHistoryRepository.getRecentlyWatchedByProvider(
            provider.id,
            24
        )
        val topRatedFlow = viewModel.movieRepository.getTopRatedPreview(
            provider.id,
            18
        )
        val freshFlow = viewModel.movieRepository.getFreshPreview(
            provider.id,
            18
        )
        // emitAll suspends until the combined flow completes.
        collector.emitAll(
            combine(
                favoritesFlow,
                historyFlow,
                topRatedFlow,
                freshFlow
            ) { allFavorites,
                history,
                topRated,
                fresh ->
                MovieLibraryLensDependencies(
                    providerId = provider.id,
                    allFavorites = allFavorites,
                    history = history,
                    topRated = topRated,
                    fresh = fresh
                )
            }
        )
    }
}
