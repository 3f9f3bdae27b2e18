/*
 * Sorts playback history descending by lastWatchedAt; b is passed before a, so newer entries come
 * first.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.PlaybackHistory

class MovieContinueWatchingComparator : Comparator<PlaybackHistory> {
    override fun compare(a: PlaybackHistory, b: PlaybackHistory) = compareValuesBy(b, a, { it.lastWatchedAt })
}
