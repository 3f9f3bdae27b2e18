/*
 * When invoked on mutable preferences, stores the held flag under the VOD type badge as icon key,
 * overwriting any earlier value.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal class SetVodTypeBadgeAsIconEdit(private val enabled: Boolean) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[PreferencesRepository.PreferencesKeys.VOD_TYPE_BADGE_AS_ICON] = enabled
    }
}
