/*
 * Pairs the watchlist state with the level, unchanged, as first and second.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.trakt.TraktWatchlistState

private fun traktWatchlistMoviesPair(
    watchlist: TraktWatchlistState,
    level: Int
): Pair<TraktWatchlistState, Int> = watchlist to level
