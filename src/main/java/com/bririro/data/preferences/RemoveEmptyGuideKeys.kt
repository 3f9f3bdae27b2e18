/*
 * Drops the given guide keys from a string preference that encodes guide keys with their check
 * times, and deletes the preference when nothing is left.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal fun removeEmptyGuideKeys(
    preferences: MutablePreferences,
    key: Preferences.Key<String>,
    now: Long,
    lookupKeys: Set<String>
) {
    val existing = decodeEmptyGuideKeys(preferences[key], now)
    val updated = LinkedHashMap<String, Long>()
    for ((guideKey, lastCheckedAt) in existing) {
        if (guideKey !in lookupKeys) {
            updated[guideKey] = lastCheckedAt
        }
    }
    val encoded = encodeEmptyGuideKeys(updated)
    // A blank encoding removes the key rather than storing an empty string.
    if (encoded.isBlank()) {
        preferences.remove(key)
    } else {
        preferences[key] = encoded
    }
}
