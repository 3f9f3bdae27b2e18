/*
 * Persists the player notice timeout in seconds, clamped to 2..60 so that 1 is stored as 2 and 120
 * as 60.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setPlayerNoticeTimeoutSeconds(seconds: Int) {
    this[PreferencesRepository.PreferencesKeys.PLAYER_NOTICE_TIMEOUT_SECONDS] = seconds.coerceIn(2, 60)
}
