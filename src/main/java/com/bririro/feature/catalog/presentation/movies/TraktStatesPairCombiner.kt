/*
 * Pairs the Trakt account state with the watchlist state, account first;
 * WatchlistDependenciesUpdate takes a Pair of this shape.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktWatchlistState

internal class TraktStatesPairCombiner {
    suspend operator fun invoke(
        accountState: TraktAccountState,
        watchlistState: TraktWatchlistState
    ): Pair<TraktAccountState, TraktWatchlistState> {
        return accountState to watchlistState
    }
}
