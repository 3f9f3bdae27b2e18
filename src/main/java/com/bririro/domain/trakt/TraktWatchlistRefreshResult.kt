/*
 * Refresh outcome: on success the item count and skipped count, which defaults to zero; otherwise
 * the failure reason.
 */
package com.bririro.domain.trakt

sealed interface TraktWatchlistRefreshResult {
    data class Success(
        val itemCount: Int,
        val skipped: Int = 0,
    ) : TraktWatchlistRefreshResult

    data class Failure(val reason: TraktWatchlistFailure) : TraktWatchlistRefreshResult
}
