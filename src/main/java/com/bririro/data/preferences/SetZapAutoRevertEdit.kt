/*
 * When invoked on mutable preferences, stores the held flag under the zap auto revert key,
 * replacing any prior value.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal class SetZapAutoRevertEdit(private val enabled: Boolean) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[PreferencesRepository.PreferencesKeys.ZAP_AUTO_REVERT] = enabled
    }
}
