package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.PlaybackHistory

/**
 * Each aggregation calls sourceIterator again, so source must support repeated iteration.
 */
internal class PlaybackHistoryGrouping(
    private val source: Iterable<PlaybackHistory>
) : Grouping<PlaybackHistory, Long> {
    override fun sourceIterator(): Iterator<PlaybackHistory> = source.iterator()
    // Episodes are grouped under their series; other entries under their own content id
    override fun keyOf(element: PlaybackHistory): Long = element.seriesId ?: element.contentId
}
