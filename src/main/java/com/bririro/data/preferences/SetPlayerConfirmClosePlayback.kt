/*
 * Writes the confirm-close-playback flag into a mutable preferences snapshot, storing the boolean
 * as given.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setPlayerConfirmClosePlayback(enabled: Boolean) {
    this[PreferencesRepository.PreferencesKeys.PLAYER_CONFIRM_CLOSE_PLAYBACK] = enabled
}
