/*
 * Outcome of writing one rating: success, a disconnected account, or a failure.
 */
package com.bririro.domain.trakt

sealed interface TraktRatingWriteResult {
    data object Success : TraktRatingWriteResult
    data object Disconnected : TraktRatingWriteResult
    data object Failed : TraktRatingWriteResult
}
