/*
 * Shared preference helpers: the store name, per-title track keys, and parsers that turn stored
 * strings into enum settings with defaults. They also snap timer minutes to fixed presets.
 */
@file:JvmName("PreferencesRepositoryKt")

package com.bririro.data.preferences

import com.bririro.domain.model.AppTheme
import com.bririro.domain.model.DecoderMode
import com.bririro.domain.model.PlaybackBufferMode
import com.bririro.domain.model.TimeshiftBackendPreference
import com.bririro.domain.settings.VodTrackPreferenceScope

internal const val PREFERENCES_DATASTORE_NAME = "user_preferences"

/**
 * Joins providerId, kind and contentId with '|', so a movie and a series with the same ids get
 * distinct keys.
 */
internal fun VodTrackPreferenceScope.storageKey(): String = when (this) {
    is VodTrackPreferenceScope.Movie -> "$providerId|movie|$contentId"
    is VodTrackPreferenceScope.Series -> "$providerId|series|$contentId"
}

/**
 * Matches the exact, case-sensitive enum name; null or unknown text yields AUTO.
 */
fun parsePlaybackBufferModePreference(saved: String?): PlaybackBufferMode =
    saved?.let { stored -> PlaybackBufferMode.entries.firstOrNull { it.name == stored } }
        ?: PlaybackBufferMode.AUTO

/**
 * A valid current value wins; an absent or unrecognised one falls back to legacySaved, then AUTO.
 */
fun parseDecoderModePreference(saved: String?, legacySaved: String? = null): DecoderMode =
    saved?.let { stored -> DecoderMode.entries.firstOrNull { it.name == stored } }
        ?: legacySaved?.let { stored -> DecoderMode.entries.firstOrNull { it.name == stored } }
        ?: DecoderMode.AUTO

fun parseTimeshiftBackendPreference(saved: String?): TimeshiftBackendPreference =
    saved?.let { stored -> TimeshiftBackendPreference.entries.firstOrNull { it.name == stored } }
        ?: TimeshiftBackendPreference.AUTOMATIC

fun parseAppThemePreference(saved: String?): AppTheme = AppTheme.fromStorage(saved)

// Snaps an arbitrary minute value to the nearest supported timer preset.
internal fun sanitizePlaybackTimerMinutes(minutes: Int): Int = when (minutes) {
    // Presets pass through unchanged; e.g. 40 lies in 38..52 and becomes 45, negatives become 0,
    // and values above 105 become 120.
    0, 15, 30, 45, 60, 90, 120 -> minutes
    in Int.MIN_VALUE..7 -> 0
    in 8..22 -> 15
    in 23..37 -> 30
    in 38..52 -> 45
    in 53..75 -> 60
    in 76..105 -> 90
    else -> 120
}
