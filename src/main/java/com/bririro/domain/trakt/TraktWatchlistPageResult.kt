/*
 * Result of fetching one watchlist page: the page, a disconnected account, or a failure with no
 * detail.
 */
package com.bririro.domain.trakt

sealed interface TraktWatchlistPageResult {
    data class Success(val page: TraktWatchlistPage) : TraktWatchlistPageResult
    data object Disconnected : TraktWatchlistPageResult
    data object Failed : TraktWatchlistPageResult
}
