/*
 * Aggregated remote watch data for one media identity: its latest time and play count.
 */
package com.bririro.domain.trakt

data class TraktHistoryMatch(
    val media: TraktMediaIdentity,
    val watchedAtMs: Long,
    val playCount: Int,
)
