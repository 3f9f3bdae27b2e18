package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Deletes the legacy recent search queries entry from these mutable preferences.
 */
internal suspend fun MutablePreferences.clearLegacyRecentSearchQueries() {
    remove(PreferencesRepository.PreferencesKeys.RECENT_SEARCH_QUERIES)
}
