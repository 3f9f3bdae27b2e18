/*
 * Converts each Preferences snapshot into a notice timeout in seconds and forwards it downstream.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PlayerNoticeTimeoutSecondsCollector(
    private val downstream: FlowCollector<Int>, 
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // For example, a stored 0 becomes 2 and a stored 90 becomes 60, so downstream never sees
        // an out-of-range value.
        val preferences: Preferences = value
        // Defaults to 6 seconds, kept within 2..60
        downstream.emit((preferences[PreferencesRepository.PreferencesKeys.PLAYER_NOTICE_TIMEOUT_SECONDS] ?: 6).coerceIn(2, 60))
    }
}
