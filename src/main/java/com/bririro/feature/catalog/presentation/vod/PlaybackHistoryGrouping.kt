/*
 * Groups playback history by series id, falling back to content id when an entry has no series,
 * for Kotlin Grouping operations.
 */
package com.bririro.feature.catalog.presentation.vod

import com.bririro.domain.model.PlaybackHistory

class PlaybackHistoryGrouping(
    private val source: Iterable<PlaybackHistory>
) : Grouping<PlaybackHistory, Long> {

    override fun sourceIterator(): Iterator<PlaybackHistory> = source.iterator()

    override fun keyOf(element: PlaybackHistory): Long = element.seriesId ?: element.contentId
}
