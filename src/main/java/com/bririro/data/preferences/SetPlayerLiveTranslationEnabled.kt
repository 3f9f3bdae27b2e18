/*
 * Writes the live translation on/off flag into the preferences being edited, replacing any earlier
 * value.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setPlayerLiveTranslationEnabled(enabled: Boolean) {
    this[PreferencesRepository.PreferencesKeys.PLAYER_LIVE_TRANSLATION_ENABLED] = enabled
}
