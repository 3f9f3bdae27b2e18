/*
 * Keeps the last app update outcome text, capped at 256 characters; null, empty or whitespace-only
 * text removes the entry.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys

internal suspend fun MutablePreferences.setLastAppUpdateOutcome(outcome: String?) {
    if (outcome.isNullOrBlank()) {
        remove(PreferencesKeys.LAST_APP_UPDATE_OUTCOME)
    } else {
        this[PreferencesKeys.LAST_APP_UPDATE_OUTCOME] = outcome.take(256)
    }
}
