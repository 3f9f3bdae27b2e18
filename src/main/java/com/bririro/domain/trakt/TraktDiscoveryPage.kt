/*
 * One discovery page as TMDB ids, plus a count of skipped items.
 */
package com.bririro.domain.trakt

data class TraktDiscoveryPage(
    val tmdbIds: List<Long>,
    val skippedItems: Int = 0
)
