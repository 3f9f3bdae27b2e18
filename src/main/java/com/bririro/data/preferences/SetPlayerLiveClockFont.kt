/*
 * Stores the chosen live clock font in the preferences being edited, saved as its storageValue
 * rather than the object itself.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import com.bririro.domain.model.LiveClockFont

internal fun MutablePreferences.setPlayerLiveClockFont(font: LiveClockFont) {
    this[PreferencesRepository.PreferencesKeys.PLAYER_LIVE_CLOCK_FONT] = font.storageValue
}
