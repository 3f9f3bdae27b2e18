/*
 * Orders playback history entries by lastWatchedAt, newest first.
 */
package com.bririro.data.repository

import com.bririro.domain.model.PlaybackHistory
import kotlin.comparisons.compareValues

internal object LastWatchedDescendingComparator : Comparator<PlaybackHistory> {
    /**
     * Arguments are swapped, so a lastWatchedAt of 200 sorts before 100.
     */
    override fun compare(first: PlaybackHistory, second: PlaybackHistory): Int =
        compareValues(second.lastWatchedAt, first.lastWatchedAt)
}
