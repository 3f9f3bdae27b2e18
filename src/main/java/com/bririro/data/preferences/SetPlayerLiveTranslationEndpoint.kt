/*
 * Saves the live translation endpoint with surrounding whitespace trimmed off.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setPlayerLiveTranslationEndpoint(endpoint: String) {
    val normalizedEndpoint = endpoint.trim()
    // Whitespace-only input such as "   " removes the stored key instead of saving blank text,
    // while " host " is stored as "host".
    if (normalizedEndpoint.isBlank()) {
        remove(PreferencesRepository.PreferencesKeys.PLAYER_LIVE_TRANSLATION_ENDPOINT)
    } else {
        this[PreferencesRepository.PreferencesKeys.PLAYER_LIVE_TRANSLATION_ENDPOINT] = normalizedEndpoint
    }
}
