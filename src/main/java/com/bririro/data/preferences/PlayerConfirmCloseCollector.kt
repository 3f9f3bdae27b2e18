/*
 * Reads PLAYER_CONFIRM_CLOSE_PLAYBACK from each Preferences snapshot it receives and forwards it
 * downstream as one Boolean per snapshot.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class PlayerConfirmCloseCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A key that has never been written yields false, so the downstream collector never sees
        // null.
        downstream.emit(value[PreferencesRepository.PreferencesKeys.PLAYER_CONFIRM_CLOSE_PLAYBACK] ?: false)
    }
}
