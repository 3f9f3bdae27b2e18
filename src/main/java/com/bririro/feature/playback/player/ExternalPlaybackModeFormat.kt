/*
 * Pairs a playback mode with a time format, in that order, so both can travel as one value.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.AppTimeFormat
import com.bririro.domain.model.ExternalPlaybackMode

internal fun toModeFormatPair(
    mode: ExternalPlaybackMode,
    format: AppTimeFormat
): Pair<ExternalPlaybackMode, AppTimeFormat> = Pair(mode, format)
