/*
 * Applies one DataStore edit to a single string key, either storing the already normalized text or
 * deleting the key.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal class EmptyGuideKeysEdit(
    private val normalized: String,
    private val key: Preferences.Key<String>
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        // Blank text, including whitespace only, removes the entry, so readers see the key as
        // absent rather than blank.
        if (normalized.isBlank()) preferences.remove(key) else preferences.set(key, normalized)
    }
}
