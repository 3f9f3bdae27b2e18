/*
 * Persists the mode's storageValue under the VOD variant preference mode key, so the stored form
 * is that value and not the mode object.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import com.bririro.domain.model.VodVariantPreferenceMode

internal class SetVodVariantPreferenceModeEdit(private val mode: VodVariantPreferenceMode) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[PreferencesRepository.PreferencesKeys.VOD_VARIANT_PREFERENCE_MODE] = mode.storageValue
    }
}
