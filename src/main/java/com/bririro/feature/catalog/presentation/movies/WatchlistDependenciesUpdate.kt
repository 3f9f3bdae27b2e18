/*
 * Returns a copy of the selection dependencies with the Trakt account and watchlist states
 * replaced from the Pair; the other fields are unchanged.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktWatchlistState

internal class WatchlistDependenciesUpdate {
    suspend operator fun invoke(
        dependencies: MovieCategorySelectionDependencies,
        accountAndWatchlist: Pair<TraktAccountState, TraktWatchlistState>
    ): MovieCategorySelectionDependencies {
        // Destructuring is positional: first is the account state and second is the watchlist
        // state.
        val (accountState, watchlistState) = accountAndWatchlist
        return dependencies.copy(
            traktAccountState = accountState,
            traktWatchlistState = watchlistState
        )
    }
}
