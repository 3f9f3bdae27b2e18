/*
 * Persists whether the player's media session is enabled, as a boolean in the preferences being
 * edited.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setPlayerMediaSessionEnabled(enabled: Boolean) {
    this[PreferencesRepository.PreferencesKeys.PLAYER_MEDIA_SESSION_ENABLED] = enabled
}
