/*
 * Predicate that is true only for playback history entries whose content type is LIVE.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.PlaybackHistory

internal object LiveFilterPredicate : (PlaybackHistory) -> Boolean {
    override fun invoke(it: PlaybackHistory): Boolean = it.contentType == ContentType.LIVE
}
