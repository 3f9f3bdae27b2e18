/*
 * When invoked on mutable preferences, stores the held flag under the VOD portal search key,
 * overwriting any earlier value.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal class SetVodPortalSearchEdit(private val enabled: Boolean) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[PreferencesRepository.PreferencesKeys.VOD_PORTAL_SEARCH] = enabled
    }
}
