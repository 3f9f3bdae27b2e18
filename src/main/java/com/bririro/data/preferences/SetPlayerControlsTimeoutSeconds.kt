/*
 * Stores how many seconds the player controls stay up, kept within a fixed range.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setPlayerControlsTimeoutSeconds(seconds: Int) {
    // Clamps the value to 2..60 before storing, so 0 becomes 2 and 90 becomes 60.
    this[PreferencesRepository.PreferencesKeys.PLAYER_CONTROLS_TIMEOUT_SECONDS] = seconds.coerceIn(2, 60)
}
