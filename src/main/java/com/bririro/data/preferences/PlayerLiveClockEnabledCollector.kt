/*
 * Reads PLAYER_LIVE_CLOCK_ENABLED from each DataStore Preferences snapshot and forwards it as a
 * Boolean to the wrapped downstream collector.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PlayerLiveClockEnabledCollector(
    private val downstream: FlowCollector<Boolean>, 
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val preferences: Preferences = value
        // An unset key emits false.
        downstream.emit((preferences[PreferencesRepository.PreferencesKeys.PLAYER_LIVE_CLOCK_ENABLED] ?: false))
    }
}
