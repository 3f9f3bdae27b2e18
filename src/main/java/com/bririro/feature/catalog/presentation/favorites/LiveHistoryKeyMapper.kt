/*
 * Builds a (providerId, contentId) pair from a playback history entry, for use as a lookup key.
 */
package com.bririro.feature.catalog.presentation.favorites

import com.bririro.domain.model.PlaybackHistory

internal object LiveHistoryKeyMapper : (PlaybackHistory) -> Pair<Long, Long> {
    override fun invoke(history: PlaybackHistory): Pair<Long, Long> =
        history.providerId to history.contentId
}
