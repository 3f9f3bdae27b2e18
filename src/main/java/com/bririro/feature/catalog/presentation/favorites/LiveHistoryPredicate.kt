/*
 * Accepts a playback history entry only when its content type is LIVE and rejects every other
 * type.
 */
package com.bririro.feature.catalog.presentation.favorites

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.PlaybackHistory

internal object LiveHistoryPredicate : (PlaybackHistory) -> Boolean {
    override fun invoke(history: PlaybackHistory): Boolean =
        history.contentType == ContentType.LIVE
}
