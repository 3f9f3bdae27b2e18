/*
 * Writes the last app update attempt time into the preferences being edited, but removes the key
 * for a null, zero or negative timestamp.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys

internal suspend fun MutablePreferences.setLastAppUpdateAttemptTimestamp(timestampMs: Long?) {
    if (timestampMs != null && timestampMs > 0L) {
        this[PreferencesKeys.LAST_APP_UPDATE_ATTEMPT_TIMESTAMP] = timestampMs
    } else {
        remove(PreferencesKeys.LAST_APP_UPDATE_ATTEMPT_TIMESTAMP)
    }
}
