/*
 * Writes the live channel grouping mode into the mutable preferences using the mode's
 * storageValue, not its name.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys
import com.bririro.domain.model.LiveChannelGroupingMode

internal fun MutablePreferences.setLiveChannelGroupingMode(mode: LiveChannelGroupingMode) {
    set(PreferencesKeys.LIVE_CHANNEL_GROUPING_MODE, mode.storageValue)
}
