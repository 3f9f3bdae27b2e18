package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Deletes the guide anchor time entry from these mutable preferences.
 */
internal suspend fun MutablePreferences.clearGuideAnchorTime() {
    remove(PreferencesRepository.PreferencesKeys.GUIDE_ANCHOR_TIME)
}
