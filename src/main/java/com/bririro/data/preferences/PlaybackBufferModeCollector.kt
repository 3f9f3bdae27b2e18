/*
 * Maps every preferences snapshot to a PlaybackBufferMode and emits it downstream;
 * PlaybackBufferModeFlow builds one of these for each collection.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys
import com.bririro.domain.model.PlaybackBufferMode
import kotlinx.coroutines.flow.FlowCollector

internal class PlaybackBufferModeCollector(
    private val downstream: FlowCollector<PlaybackBufferMode>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The stored value is null when never set and goes straight to
        // parsePlaybackBufferModePreference.
        downstream.emit(parsePlaybackBufferModePreference(value[PreferencesKeys.PLAYER_PLAYBACK_BUFFER_MODE]))
    }
}
