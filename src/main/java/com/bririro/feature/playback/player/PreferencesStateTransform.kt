/*
 * Builds a fresh player preferences UI state from the external playback mode, the time format and
 * four live clock settings; any field not passed here keeps its constructor default.
 */
package com.bririro.feature.playback.player

internal class PreferencesStateTransform {
    suspend operator fun invoke(
        audioPrefs: Pair<com.bririro.domain.model.ExternalPlaybackMode, com.bririro.domain.model.AppTimeFormat>,
        liveClockEnabled: Boolean,
        liveClockPosition: com.bririro.domain.model.LiveClockPosition,
        liveClockSize: com.bririro.domain.model.LiveClockSize,
        liveClockFont: com.bririro.domain.model.LiveClockFont
    ): PlayerPreferencesUiState {
        // The first pair carries the external playback mode first and the time format second.
        val (externalPlaybackMode, timeFormat) = audioPrefs
        return PlayerPreferencesUiState(
            externalPlaybackMode = externalPlaybackMode,
            timeFormat = timeFormat,
            liveClockEnabled = liveClockEnabled,
            liveClockPosition = liveClockPosition,
            liveClockSize = liveClockSize,
            liveClockFont = liveClockFont
        )
    }
}
