/*
 * Reads the stored string for a shortcut profile and colour button from one preferences snapshot;
 * null means no value is stored under that key.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.bririro.domain.model.RemoteColorButton
import com.bririro.domain.model.RemoteShortcutProfile

internal class RemoteShortcutPreferenceReader(
    private val preferences: Preferences,
    private val repository: PreferencesRepository
) : (RemoteShortcutProfile, RemoteColorButton) -> String? {
    override fun invoke(profile: RemoteShortcutProfile, button: RemoteColorButton): String? {
        // The repository builds the key name from both arguments on every call.
        val key = stringPreferencesKey(repository.remoteShortcutKey(profile, button))
        return preferences[key]
    }
}
