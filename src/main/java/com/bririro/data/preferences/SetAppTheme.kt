/*
 * Saves the chosen theme's storage value under a single key, replacing whatever was stored before.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys.APP_THEME
import com.bririro.domain.model.AppTheme

internal fun setAppTheme(
    preferences: MutablePreferences,
    theme: AppTheme
) {
    preferences[APP_THEME] = theme.storageValue
}
