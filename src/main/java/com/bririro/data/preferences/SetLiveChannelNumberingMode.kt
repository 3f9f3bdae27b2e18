/*
 * Writes the live channel numbering mode into the mutable preferences using the mode's
 * storageValue, not its name.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys
import com.bririro.domain.model.ChannelNumberingMode

internal fun MutablePreferences.setLiveChannelNumberingMode(mode: ChannelNumberingMode) {
    set(PreferencesKeys.LIVE_CHANNEL_NUMBERING_MODE, mode.storageValue)
}
