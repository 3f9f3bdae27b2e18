/*
 * Records the external playback mode under its preferences key as the mode's storageValue.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import com.bririro.domain.model.ExternalPlaybackMode

internal fun MutablePreferences.setPlayerExternalPlaybackMode(mode: ExternalPlaybackMode) {
    this[PreferencesRepository.PreferencesKeys.PLAYER_EXTERNAL_PLAYBACK_MODE] = mode.storageValue
}
