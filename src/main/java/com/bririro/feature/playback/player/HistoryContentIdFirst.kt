/*
 * Function value that reads a playback history entry's content id.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.PlaybackHistory

private val HistoryContentIdFirst: (PlaybackHistory) -> Long = { it.contentId }
