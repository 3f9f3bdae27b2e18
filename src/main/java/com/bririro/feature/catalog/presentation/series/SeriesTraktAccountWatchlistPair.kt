/*
 * Pairs a Trakt account state with a watchlist state so both can travel as one value into
 * SeriesTraktPairDependencies.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktWatchlistState

private class SeriesTraktAccountWatchlistPair {
    suspend operator fun invoke(
        accountState: TraktAccountState,
        watchlistState: TraktWatchlistState
    ): Pair<TraktAccountState, TraktWatchlistState> = accountState to watchlistState
}
