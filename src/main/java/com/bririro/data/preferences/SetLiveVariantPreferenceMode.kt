/*
 * Writes the live variant preference mode into the mutable preferences using the mode's
 * storageValue, not its name.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys
import com.bririro.domain.model.LiveVariantPreferenceMode

internal fun MutablePreferences.setLiveVariantPreferenceMode(mode: LiveVariantPreferenceMode) {
    set(PreferencesKeys.LIVE_VARIANT_PREFERENCE_MODE, mode.storageValue)
}
