/*
 * Stamps each trimmed, non-blank lookup key with now in the map decoded from this key, overwriting
 * any earlier time for that key, then stores the re-encoded map.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal suspend fun MutablePreferences.addEmptyGuideKeys(
    key: Preferences.Key<String>,
    now: Long,
    lookupKeys: Set<String>
) {
    val updated = decodeEmptyGuideKeys(this[key], now).toMutableMap().apply {
        lookupKeys.map(String::trim)
            .filter(String::isNotBlank)
            .forEach { lookupKey -> this[lookupKey] = now }
    }
    val encoded = encodeEmptyGuideKeys(updated)
    // A blank encoding removes the key instead of storing it.
    if (encoded.isBlank()) {
        remove(key)
    } else {
        this[key] = encoded
    }
}
