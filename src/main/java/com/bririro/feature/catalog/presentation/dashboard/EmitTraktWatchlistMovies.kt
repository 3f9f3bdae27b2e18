/*
 * Loads the provider's movies for the given ids and drops each one that the view model hides from
 * home at this level. It then emits what orderedWatchlistItems builds from the watchlist items,
 * the MOVIE type and each movie's tmdbId and id, so hidden movies never reach the ordering step.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Movie
import com.bririro.domain.trakt.TraktWatchlistState
import com.bririro.domain.trakt.TraktWatchlistType
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<List<Movie>>.emitTraktWatchlistMovies(
    viewModel: DashboardViewModel,
    provider: LegacyProvider,
    movieTmdbIds: List<Long>,
    watchlist: TraktWatchlistState,
    level: Int
) {
    val movies = viewModel.movieRepository
        .getMoviesByTmdbIds(provider.id, movieTmdbIds)
    emit(
        orderedWatchlistItems(
            watchlist.items,
            TraktWatchlistType.MOVIE,
            movies.filterNot { viewModel.shouldHideVodFromHome(it, level) },
            Movie::tmdbId,
            Movie::id,
            12
        )
    )
}
