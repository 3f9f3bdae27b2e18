/*
 * Stores the live TV auto-hide-categories flag as a plain Boolean in the mutable preferences.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys

internal fun MutablePreferences.setLiveTvAutoHideCategories(enabled: Boolean) {
    set(PreferencesKeys.LIVE_TV_AUTO_HIDE_CATEGORIES, enabled)
}
