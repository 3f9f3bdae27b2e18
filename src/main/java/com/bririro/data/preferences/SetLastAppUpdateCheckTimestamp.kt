/*
 * Saves the last app update check time into the preferences being edited; a null, zero or negative
 * timestamp deletes the entry instead.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys

internal suspend fun MutablePreferences.setLastAppUpdateCheckTimestamp(timestampMs: Long?) {
    if (timestampMs != null && timestampMs > 0L) {
        this[PreferencesKeys.LAST_APP_UPDATE_CHECK_TIMESTAMP] = timestampMs
    } else {
        remove(PreferencesKeys.LAST_APP_UPDATE_CHECK_TIMESTAMP)
    }
}
