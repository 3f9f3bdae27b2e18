/*
 * Stores the live TV quick-filter visibility string exactly as given, without trimming or checking
 * it.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys

internal fun MutablePreferences.setLiveTvQuickFilterVisibility(mode: String) {
    set(PreferencesKeys.LIVE_TV_QUICK_FILTER_VISIBILITY, mode)
}
