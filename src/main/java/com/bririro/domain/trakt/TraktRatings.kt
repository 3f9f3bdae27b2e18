/*
 * Contract for a ratings store that publishes its state as a flow, refreshes one rating type per
 * call and writes single ratings.
 */
package com.bririro.domain.trakt

import kotlinx.coroutines.flow.StateFlow

interface TraktRatings {
    val state: StateFlow<TraktRatingsState>

    suspend fun refresh(type: TraktRatingType, force: Boolean = false): TraktRatingRefreshResult

    suspend fun setRating(identity: TraktRatingIdentity, rating: Int): TraktRatingActionResult
}
