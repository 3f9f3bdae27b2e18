/*
 * Records the live clock position in a preferences edit under PLAYER_LIVE_CLOCK_POSITION,
 * persisting only its storageValue.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import com.bririro.domain.model.LiveClockPosition

internal fun MutablePreferences.setPlayerLiveClockPosition(position: LiveClockPosition) {
    this[PreferencesRepository.PreferencesKeys.PLAYER_LIVE_CLOCK_POSITION] = position.storageValue
}
