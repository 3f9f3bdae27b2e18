package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Deletes the default view mode entry from these mutable preferences.
 */
internal suspend fun MutablePreferences.clearDefaultViewMode() {
    remove(PreferencesRepository.PreferencesKeys.DEFAULT_VIEW_MODE)
}
