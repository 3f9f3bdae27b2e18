/*
 * Writes the compatibility memory flag into a mutable preferences snapshot, storing the boolean as
 * given.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setPlayerCompatibilityMemoryEnabled(enabled: Boolean) {
    this[PreferencesRepository.PreferencesKeys.PLAYER_COMPATIBILITY_MEMORY_ENABLED] = enabled
}
