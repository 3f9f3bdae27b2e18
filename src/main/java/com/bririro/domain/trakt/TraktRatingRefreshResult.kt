/*
 * Outcome of refreshing one rating type: either an item count with a skipped count, or a failure
 * reason.
 */
package com.bririro.domain.trakt

sealed interface TraktRatingRefreshResult {
    data class Success(val itemCount: Int, val skipped: Int = 0) : TraktRatingRefreshResult
    data class Failure(val reason: TraktRatingFailure) : TraktRatingRefreshResult
}
