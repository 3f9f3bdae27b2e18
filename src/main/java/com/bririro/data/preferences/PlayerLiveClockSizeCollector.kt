/*
 * Maps each Preferences snapshot to a LiveClockSize and forwards it downstream, giving one
 * emission per upstream snapshot.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.LiveClockSize
import kotlinx.coroutines.flow.FlowCollector

class PlayerLiveClockSizeCollector(
    private val downstream: FlowCollector<LiveClockSize>, 
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val preferences: Preferences = value
        // The raw stored value, null when the key is unset, goes straight to
        // LiveClockSize.fromStorage.
        downstream.emit(LiveClockSize.fromStorage(preferences[PreferencesRepository.PreferencesKeys.PLAYER_LIVE_CLOCK_SIZE]))
    }
}
