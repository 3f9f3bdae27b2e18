/*
 * Predicate that is true only for history entries whose content type is LIVE.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.PlaybackHistory

private val IsLiveHistory: (PlaybackHistory) -> Boolean = { it.contentType == ContentType.LIVE }
