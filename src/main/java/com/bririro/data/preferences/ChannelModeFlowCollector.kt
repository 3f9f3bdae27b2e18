/*
 * Forwards the live TV channel mode entry of each received Preferences snapshot downstream,
 * without trimming or validating it.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ChannelModeFlowCollector(
    private val downstream: FlowCollector<String?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferencesRepository.PreferencesKeys.LIVE_TV_CHANNEL_MODE])
    }
}
