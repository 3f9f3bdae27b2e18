/*
 * Maps each Preferences snapshot to a LiveClockPosition and forwards it downstream, giving one
 * emission per upstream snapshot.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.LiveClockPosition
import kotlinx.coroutines.flow.FlowCollector

class PlayerLiveClockPositionCollector(
    private val downstream: FlowCollector<LiveClockPosition>, 
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val preferences: Preferences = value
        // The raw stored value, null when the key is unset, goes straight to
        // LiveClockPosition.fromStorage.
        downstream.emit(LiveClockPosition.fromStorage(preferences[PreferencesRepository.PreferencesKeys.PLAYER_LIVE_CLOCK_POSITION]))
    }
}
