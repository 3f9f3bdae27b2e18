/*
 * Maps each Preferences snapshot to a LiveClockFont and forwards it downstream, giving one
 * emission per upstream snapshot.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.LiveClockFont
import kotlinx.coroutines.flow.FlowCollector

class PlayerLiveClockFontCollector(
    private val downstream: FlowCollector<LiveClockFont>, 
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val preferences: Preferences = value
        // The raw stored value, null when the key is unset, goes straight to
        // LiveClockFont.fromStorage.
        downstream.emit(LiveClockFont.fromStorage(preferences[PreferencesRepository.PreferencesKeys.PLAYER_LIVE_CLOCK_FONT]))
    }
}
