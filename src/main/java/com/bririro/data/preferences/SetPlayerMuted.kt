/*
 * Stores the player's muted state as a boolean flag in the preferences edit.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setPlayerMuted(muted: Boolean) {
    this[PreferencesRepository.PreferencesKeys.PLAYER_MUTED] = muted
}
