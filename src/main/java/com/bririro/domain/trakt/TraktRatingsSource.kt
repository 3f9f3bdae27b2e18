/*
 * Contract for reading ratings one page at a time for each type and for writing a single rating.
 */
package com.bririro.domain.trakt

interface TraktRatingsSource {
    suspend fun ratings(type: TraktRatingType, page: Int): TraktRatingPageResult

    suspend fun setRating(identity: TraktRatingIdentity, rating: Int): TraktRatingWriteResult
}
