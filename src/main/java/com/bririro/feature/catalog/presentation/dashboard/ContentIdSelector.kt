/*
 * Function object returning a playback history entry's content id, usable as a selector.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.PlaybackHistory

internal object ContentIdSelector : (PlaybackHistory) -> Long {
    override fun invoke(it: PlaybackHistory): Long = it.contentId
}
