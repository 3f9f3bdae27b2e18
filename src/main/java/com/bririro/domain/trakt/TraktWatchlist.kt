/*
 * Exposes observable watchlist state, plus suspend calls to reload it (optionally forced) and to
 * add or remove one title.
 */
package com.bririro.domain.trakt

import kotlinx.coroutines.flow.StateFlow

/** Bidirectional Trakt Watchlist surface. */
interface TraktWatchlist {
    val state: StateFlow<TraktWatchlistState>
    suspend fun refresh(force: Boolean = false): TraktWatchlistRefreshResult
    suspend fun setWatchlisted(identity: TraktWatchlistIdentity, watchlisted: Boolean): TraktWatchlistActionResult
}
