/*
 * Pairs a watchlist state with an index, state first, through a callable object.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.trakt.TraktWatchlistState

private object SeriesWatchlistStateWithIndex {
    operator fun invoke(state: TraktWatchlistState, index: Int): Pair<TraktWatchlistState, Int> {
        return state to index
    }
}
