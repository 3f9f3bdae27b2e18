/*
 * Removes recent-state preferences: keys named with the last_live_category_id_ or aspect_ratio_
 * prefix, plus the default category and recent search query keys.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.clearAllRecentData() {
    // filter copies the matching keys into a list first, so remove runs after iteration ends.
    asMap().keys
        .filter { key ->
            key.name.startsWith("last_live_category_id_") ||
                key.name.startsWith("aspect_ratio_") ||
                key.name == PreferencesRepository.PreferencesKeys.DEFAULT_CATEGORY_ID.name ||
                key.name == PreferencesRepository.PreferencesKeys.RECENT_SEARCH_QUERIES.name
        }
        .forEach { remove(it) }
}
