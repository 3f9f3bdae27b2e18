/*
 * When invoked on mutable preferences, stores the held flag under the Xtream Base64 text
 * compatibility key, replacing any prior value.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal class SetXtreamBase64TextCompatibilityEdit(private val enabled: Boolean) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[PreferencesRepository.PreferencesKeys.XTREAM_BASE64_TEXT_COMPATIBILITY] = enabled
    }
}
