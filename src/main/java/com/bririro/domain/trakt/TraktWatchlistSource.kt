package com.bririro.domain.trakt

interface TraktWatchlistSource {
    /**
     * Fetches one page per call; TraktWatchlistPage.hasMore tells whether more pages exist.
     */
    suspend fun watchlist(type: TraktWatchlistType, page: Int): TraktWatchlistPageResult

    suspend fun setWatchlisted(
        identity: TraktWatchlistIdentity,
        watchlisted: Boolean,
    ): TraktWatchlistWriteResult
}
