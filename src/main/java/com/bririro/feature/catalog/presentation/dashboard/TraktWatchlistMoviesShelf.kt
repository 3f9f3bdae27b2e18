/*
 * Emits the Trakt watchlist movie shelf. The TMDB ids of movie entries are loaded as movies once
 * per collection, capped at maxItems, and each movie is paired with its watchlist entry.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.trakt.TraktWatchlistState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<List<WatchlistMovie>>.emitTraktWatchlistMoviesShelf(
    pair: Pair<TraktWatchlistState, Int>,
    viewModel: DashboardViewModel,
    provider: LegacyProvider,
) {
    val (state, maxItems) = pair
    val tmdbIds = state.items
        .filter { it.isMovie && it.tmdbId != null }
        .map { it.tmdbId!! }
    // There are no movie ids, so an empty shelf is emitted without a repository call.
    if (tmdbIds.isEmpty()) {
        emitAll(flowOf(emptyList<WatchlistMovie>()))
    } else {
        emitAll(
            flow {
                val movies = viewModel.movieRepository.getMoviesByTmdbIds(provider.id, tmdbIds)
                val limited = movies.take(maxItems)
                val pairs = limited.mapNotNull { movie ->
                    val tmdbId = movie.tmdbId ?: return@mapNotNull null
                    // The entry is matched by tmdbId. When several entries share it, the first one
                    // wins, and no match gives null.
                    WatchlistMovie(movie, state.items.firstOrNull { it.tmdbId == tmdbId })
                }
                emit(pairs)
            }
        )
    }
}
