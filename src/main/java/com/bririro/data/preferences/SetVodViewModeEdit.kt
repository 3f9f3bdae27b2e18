/*
 * Stores the given view mode string as is under the VOD view mode key; nothing here checks the
 * string.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal class SetVodViewModeEdit(private val mode: String) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[PreferencesRepository.PreferencesKeys.VOD_VIEW_MODE] = mode
    }
}
