/*
 * Records the id of an update download, or clears it.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys.APP_UPDATE_DOWNLOAD_ID

internal fun setAppUpdateDownloadId(
    preferences: MutablePreferences,
    downloadId: Long?
) {
    // Zero and negative ids count as no download, so the key is removed rather than saved.
    if (downloadId == null || downloadId <= 0L) {
        preferences.remove(APP_UPDATE_DOWNLOAD_ID)
    } else {
        preferences[APP_UPDATE_DOWNLOAD_ID] = downloadId
    }
}
