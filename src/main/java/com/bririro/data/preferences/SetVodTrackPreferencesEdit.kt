/*
 * Updates one scope's entry in a map of VOD track preferences that is kept encoded under a single
 * key. Invoking it decodes every entry, replaces the one for this scope's storage key, then
 * re-encodes the map and writes it back.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import com.bririro.domain.settings.VodTrackPreferenceScope
import com.bririro.domain.settings.VodTrackPreferences

internal class SetVodTrackPreferencesEdit(
    private val scope: VodTrackPreferenceScope,
    private val preferences: VodTrackPreferences
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        // Rewriting the whole decoded map keeps the entries of other scopes intact.
        val entries = decodeVodTrackPreferenceEntries(
            preferences[PreferencesRepository.PreferencesKeys.PLAYER_VOD_TRACK_PREFERENCES]
        ).toMutableMap()
        // Here this.preferences is the held track preferences, while the bare name is the
        // MutablePreferences parameter.
        entries[scope.storageKey()] = this.preferences
        preferences[PreferencesRepository.PreferencesKeys.PLAYER_VOD_TRACK_PREFERENCES] =
            encodeVodTrackPreferenceEntries(entries)
    }
}
