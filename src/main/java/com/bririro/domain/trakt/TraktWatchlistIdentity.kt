/*
 * Watchlist key whose init throws IllegalArgumentException for a zero or negative tmdbId.
 */
package com.bririro.domain.trakt

data class TraktWatchlistIdentity(
    val type: TraktWatchlistType,
    val tmdbId: Long,
) {
    init {
        require(tmdbId > 0L)
    }
}
