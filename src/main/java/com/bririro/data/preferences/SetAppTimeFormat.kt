/*
 * Saves the time format as its storage value under a single key, overwriting the previous value.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys.APP_TIME_FORMAT
import com.bririro.domain.model.AppTimeFormat

internal fun setAppTimeFormat(
    preferences: MutablePreferences,
    format: AppTimeFormat
) {
    preferences[APP_TIME_FORMAT] = format.storageValue
}
