/*
 * One fetched page of favorite identities, with its page number, a more-pages flag and a count of
 * skipped entries.
 */
package com.bririro.domain.trakt

data class TraktFavoritePage(
    val identities: List<TraktFavoriteIdentity>,
    val page: Int,
    val hasMore: Boolean,
    val skippedItems: Int = 0
)
