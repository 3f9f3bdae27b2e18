/*
 * Pairs a rating type with a tmdbId that must be positive, or construction throws.
 */
package com.bririro.domain.trakt

data class TraktRatingIdentity(
    val type: TraktRatingType,
    val tmdbId: Long
) {
    init {
        require(tmdbId > 0L)
    }
}
