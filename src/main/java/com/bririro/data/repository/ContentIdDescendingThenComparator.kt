/*
 * Orders playback history entries by a wrapped comparator and uses contentId only to break its
 * ties.
 */
package com.bririro.data.repository

import com.bririro.domain.model.PlaybackHistory
import kotlin.comparisons.compareValues

internal class ContentIdDescendingThenComparator(
    private val delegate: Comparator<PlaybackHistory>
) : Comparator<PlaybackHistory> {
    /**
     * A non-zero delegate result wins; on 0, the swapped arguments put a contentId of 9 before 4.
     */
    override fun compare(first: PlaybackHistory, second: PlaybackHistory): Int
        = delegate.compare(first, second).takeIf { it != 0 } ?: compareValues(second.contentId, first.contentId)
}
