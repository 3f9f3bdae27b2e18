/*
 * Saves or clears the Ethernet maximum video height, treating non-positive input as no value.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setPlayerEthernetMaxVideoHeight(maxHeight: Int?) {
    // Null, zero and negative inputs all become null, so 0 gives null and 720 stays 720.
    val normalized = maxHeight?.takeIf { it > 0 }
    // Removes the key instead of writing a placeholder, so readers find no stored height at all.
    if (normalized == null) {
        remove(PreferencesRepository.PreferencesKeys.PLAYER_ETHERNET_MAX_VIDEO_HEIGHT)
    } else {
        this[PreferencesRepository.PreferencesKeys.PLAYER_ETHERNET_MAX_VIDEO_HEIGHT] = normalized
    }
}
