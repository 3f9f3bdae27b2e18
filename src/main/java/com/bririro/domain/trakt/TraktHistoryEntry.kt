/*
 * One remote history row; construction throws for a non-positive id or a negative watch time.
 */
package com.bririro.domain.trakt

data class TraktHistoryEntry(
    val historyId: Long,
    val media: TraktMediaIdentity,
    val watchedAtMs: Long,
) {
    init {
        require(historyId > 0 && watchedAtMs >= 0)
    }
}
