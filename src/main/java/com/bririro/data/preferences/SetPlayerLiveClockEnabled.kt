/*
 * Writes the live clock flag into a mutable preferences snapshot, storing the boolean as given.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setPlayerLiveClockEnabled(enabled: Boolean) {
    this[PreferencesRepository.PreferencesKeys.PLAYER_LIVE_CLOCK_ENABLED] = enabled
}
