/*
 * One page of history entries, with its page number and a flag for further pages.
 */
package com.bririro.domain.trakt

data class TraktHistoryPage(
    val entries: List<TraktHistoryEntry>,
    val page: Int,
    val hasMore: Boolean,
    val skippedEntries: Int = 0,
)
