/*
 * Turns each Preferences snapshot into a ChannelNumberingMode and passes it downstream, one mode
 * per snapshot.
 */
package com.bririro.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.ChannelNumberingMode

class LiveChannelNumberingModeCollector(private val downstream: FlowCollector<ChannelNumberingMode>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The raw stored value, which is null when the key is unset, is handed to fromStorage to
        // resolve into a mode.
        downstream.emit(ChannelNumberingMode.fromStorage(value[PreferencesRepository.PreferencesKeys.LIVE_CHANNEL_NUMBERING_MODE]))
    }
}
