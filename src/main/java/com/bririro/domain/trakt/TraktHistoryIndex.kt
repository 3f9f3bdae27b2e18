/*
 * Turns raw history entries into one aggregated match per media identity, which callers can look
 * up exactly or test against a local watch time.
 */
package com.bririro.domain.trakt

class TraktHistoryIndex(entries: List<TraktHistoryEntry>) {
    /**
     * Rows sharing a historyId collapse to their latest row, and ids whose rows name different
     * media are dropped; the rest group by media, e.g. ids 1 and 2 for one movie at 5 and 9 give
     * watchedAtMs 9, playCount 2.
     */
    private val matches = entries
        .groupBy { it.historyId }
        .mapNotNull { (_, rows) -> rows.takeIf { group -> group.map { it.media }.distinct().size == 1 }?.maxBy { it.watchedAtMs } }
        .groupBy { it.media }
        .mapValues { (media, rows) ->
            TraktHistoryMatch(
                media = media,
                watchedAtMs = rows.maxOf { it.watchedAtMs },
                playCount = rows.size,
            )
        }

    fun find(media: TraktMediaIdentity): TraktHistoryMatch? = matches[media]

    fun contains(
        media: TraktMediaIdentity,
        watchedAtMs: Long,
    ): Boolean {
        val match = matches[media] ?: return false
        // Compare against the start of the minute containing the local watch time.
        val localMinuteBoundary = (watchedAtMs / 60_000L) * 60_000L
        // Any remote time in that minute or later counts, e.g. local 125_000 gives boundary
        // 120_000.
        return match.watchedAtMs >= localMinuteBoundary
    }
}
