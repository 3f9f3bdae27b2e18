/*
 * Saves the live clock size into the preferences being edited, using its storageValue as the
 * persisted form.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import com.bririro.domain.model.LiveClockSize

internal fun MutablePreferences.setPlayerLiveClockSize(size: LiveClockSize) {
    this[PreferencesRepository.PreferencesKeys.PLAYER_LIVE_CLOCK_SIZE] = size.storageValue
}
