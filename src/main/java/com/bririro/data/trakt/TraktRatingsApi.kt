/*
 * Declares suspend calls to read one page of ratings for a rating type and to set a rating on an
 * item, each with a nullable access token.
 */
package com.bririro.data.trakt

import com.bririro.domain.trakt.TraktRatingIdentity
import com.bririro.domain.trakt.TraktRatingPage
import com.bririro.domain.trakt.TraktRatingType

interface TraktRatingsApi {
    suspend fun ratings(accessToken: String?, type: TraktRatingType, page: Int): TraktRatingPage
    suspend fun setRating(accessToken: String?, identity: TraktRatingIdentity, rating: Int)
}
