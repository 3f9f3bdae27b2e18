/*
 * Holds one fetched page of ratings, each identity paired with its integer rating, plus paging
 * flags.
 */
package com.bririro.domain.trakt

data class TraktRatingPage(
    val items: List<Pair<TraktRatingIdentity, Int>>,
    val page: Int,
    val hasMore: Boolean,
    val skippedItems: Int = 0
)
