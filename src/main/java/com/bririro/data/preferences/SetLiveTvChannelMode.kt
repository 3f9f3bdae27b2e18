/*
 * Stores the live TV channel mode string exactly as given, without trimming or checking it.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys

internal fun MutablePreferences.setLiveTvChannelMode(mode: String) {
    set(PreferencesKeys.LIVE_TV_CHANNEL_MODE, mode)
}
