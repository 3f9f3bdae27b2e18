/*
 * Bundles the player-preference values the player UI reads into one immutable value with a default
 * for each field. As a data class, it is changed by making a copy() with new fields, and two
 * states with the same field values compare equal.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.AppTimeFormat
import com.bririro.domain.model.ExternalPlaybackMode
import com.bririro.domain.model.LiveClockFont
import com.bririro.domain.model.LiveClockPosition
import com.bririro.domain.model.LiveClockSize
import com.bririro.domain.model.PlayerBackButtonVisibility

/**
 * Fields the caller leaves out take these defaults, so PlayerPreferencesUiState() means
 * internal-player playback, system time format and a disabled live clock.
 */
internal data class PlayerPreferencesUiState(
    val externalPlaybackMode: ExternalPlaybackMode = ExternalPlaybackMode.INTERNAL_PLAYER,
    val timeFormat: AppTimeFormat = AppTimeFormat.SYSTEM,
    val liveClockEnabled: Boolean = false,
    val liveClockPosition: LiveClockPosition = LiveClockPosition.TOP_END,
    val liveClockSize: LiveClockSize = LiveClockSize.MEDIUM,
    val liveClockFont: LiveClockFont = LiveClockFont.DIGITAL_MONO,
    val backButtonVisibility: PlayerBackButtonVisibility = PlayerBackButtonVisibility.DEFAULT,
    val confirmClosePlayback: Boolean = false,
    val compactControls: Boolean = false
)
