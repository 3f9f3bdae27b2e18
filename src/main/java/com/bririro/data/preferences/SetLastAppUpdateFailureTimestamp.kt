/*
 * Stores the last app update failure time in the preferences being edited, clearing the entry when
 * the timestamp is null, zero or negative.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys

internal suspend fun MutablePreferences.setLastAppUpdateFailureTimestamp(timestampMs: Long?) {
    if (timestampMs != null && timestampMs > 0L) {
        this[PreferencesKeys.LAST_APP_UPDATE_FAILURE_TIMESTAMP] = timestampMs
    } else {
        remove(PreferencesKeys.LAST_APP_UPDATE_FAILURE_TIMESTAMP)
    }
}
