/*
 * Stores the language string unchanged under one key, with no validation or blank check.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys.APP_LANGUAGE

internal fun setAppLanguage(preferences: MutablePreferences, language: String) {
    preferences[APP_LANGUAGE] = language
}
