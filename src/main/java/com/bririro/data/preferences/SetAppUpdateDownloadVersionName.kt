/*
 * Stores the version name of an update download under one key.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys.APP_UPDATE_DOWNLOAD_VERSION_NAME

internal fun setAppUpdateDownloadVersionName(
    preferences: MutablePreferences,
    versionName: String?
) {
    // Null, empty and whitespace-only names all remove the key, so a blank name is never stored.
    if (versionName.isNullOrBlank()) {
        preferences.remove(APP_UPDATE_DOWNLOAD_VERSION_NAME)
    } else {
        preferences[APP_UPDATE_DOWNLOAD_VERSION_NAME] = versionName
    }
}
