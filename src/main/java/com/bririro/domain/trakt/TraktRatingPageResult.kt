/*
 * Outcome of fetching one ratings page: either a page, a disconnected account, or a failure.
 */
package com.bririro.domain.trakt

sealed interface TraktRatingPageResult {
    data class Success(val page: TraktRatingPage) : TraktRatingPageResult
    data object Disconnected : TraktRatingPageResult
    data object Failed : TraktRatingPageResult
}
