package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Deletes the guide default category id entry from these mutable preferences.
 */
internal suspend fun MutablePreferences.clearGuideDefaultCategoryId() {
    remove(PreferencesRepository.PreferencesKeys.GUIDE_DEFAULT_CATEGORY_ID)
}
