/*
 * Stores the live stream format mode by its name, unlike the clock settings, which use a
 * storageValue.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import com.bririro.domain.model.LiveStreamFormatMode

internal fun MutablePreferences.setPlayerLiveStreamFormatMode(mode: LiveStreamFormatMode) {
    this[PreferencesRepository.PreferencesKeys.PLAYER_LIVE_STREAM_FORMAT_MODE] = mode.name
}
