/*
 * Stores the active live source as a type tag plus an id, or clears both keys when no source is
 * active.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys.ACTIVE_LIVE_SOURCE_ID
import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys.ACTIVE_LIVE_SOURCE_TYPE
import com.bririro.domain.model.ActiveLiveSource

internal fun setActiveLiveSource(preferences: MutablePreferences, source: ActiveLiveSource?) {
    // Both keys are removed together, so a lone tag or id is not left behind.
    if (source == null) {
        preferences.remove(ACTIVE_LIVE_SOURCE_TYPE)
        preferences.remove(ACTIVE_LIVE_SOURCE_ID)
        return
    }
    // The tag records what kind of id sits beside it: "provider" pairs with a provider id and
    // "combined_m3u" with a profile id.
    when (source) {
        is ActiveLiveSource.ProviderSource -> {
            preferences[ACTIVE_LIVE_SOURCE_TYPE] = "provider"
            preferences[ACTIVE_LIVE_SOURCE_ID] = source.providerId
        }
        is ActiveLiveSource.CombinedM3uSource -> {
            preferences[ACTIVE_LIVE_SOURCE_TYPE] = "combined_m3u"
            preferences[ACTIVE_LIVE_SOURCE_ID] = source.profileId
        }
    }
}
