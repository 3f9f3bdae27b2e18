/*
 * Stores the diagnostics timeout in seconds, clamped the same way as the controls timeout.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setPlayerDiagnosticsTimeoutSeconds(seconds: Int) {
    // Clamps the value to 2..60, so 1 is stored as 2 and 120 is stored as 60.
    this[PreferencesRepository.PreferencesKeys.PLAYER_DIAGNOSTICS_TIMEOUT_SECONDS] = seconds.coerceIn(2, 60)
}
