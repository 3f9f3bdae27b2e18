/*
 * Writes the fast-retry-on-transient-failures flag into a mutable preferences snapshot, storing
 * the boolean as given.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setPlayerFastRetryOnTransientFailures(enabled: Boolean) {
    this[PreferencesRepository.PreferencesKeys.PLAYER_FAST_RETRY_ON_TRANSIENT_FAILURES] = enabled
}
