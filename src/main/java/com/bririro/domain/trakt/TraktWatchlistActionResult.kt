/*
 * Outcome of one watchlist change: success, or a failure carrying its reason.
 */
package com.bririro.domain.trakt

sealed interface TraktWatchlistActionResult {
    data object Success : TraktWatchlistActionResult
    data class Failure(val reason: TraktWatchlistFailure) : TraktWatchlistActionResult
}
