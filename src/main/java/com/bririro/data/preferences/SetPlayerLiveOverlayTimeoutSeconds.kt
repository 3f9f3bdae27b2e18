/*
 * Persists the live overlay timeout, in seconds, inside a preferences edit.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setPlayerLiveOverlayTimeoutSeconds(seconds: Int) {
    // Out-of-range input is clamped to 2..60, so 0 is stored as 2 and 90 as 60.
    this[PreferencesRepository.PreferencesKeys.PLAYER_LIVE_OVERLAY_TIMEOUT_SECONDS] = seconds.coerceIn(2, 60)
}
