package com.bririro.domain.trakt

/**
 * apiPath is the plural path segment of the sync/watchlist endpoint, e.g. MOVIE gives "movies".
 */
enum class TraktWatchlistType(val apiPath: String) {
    MOVIE(apiPath = "movies"),
    SHOW(apiPath = "shows")
}
