/*
 * One fetched page of watchlist identities, with a more-pages flag and a skipped-item count that
 * defaults to zero.
 */
package com.bririro.domain.trakt

data class TraktWatchlistPage(
    val items: List<TraktWatchlistIdentity>,
    val page: Int,
    val hasMore: Boolean,
    val skippedItems: Int = 0,
)
