/*
 * Stores the maximum concurrent stream count clamped to 1..4, so 0 saves 1 and 9 saves 4.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys

internal fun MutablePreferences.setMaxConcurrentStreams(count: Int) {
    set(PreferencesKeys.MAX_CONCURRENT_STREAMS, count.coerceIn(1, 4))
}
