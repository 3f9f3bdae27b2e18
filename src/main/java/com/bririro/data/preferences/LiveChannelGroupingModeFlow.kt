/*
 * Maps each stored preferences snapshot to a live-channel grouping mode, emitting once per
 * upstream snapshot even when this key is unchanged.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.LiveChannelGroupingMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LiveChannelGroupingModeFlow(private val flow: Flow<Preferences>) : Flow<LiveChannelGroupingMode> {
    override suspend fun collect(collector: FlowCollector<LiveChannelGroupingMode>) {
        // The preference lookup yields null for an absent key, which fromStorage resolves.
        flow.collect { preferences ->
            collector.emit(LiveChannelGroupingMode.fromStorage(preferences[PreferencesRepository.PreferencesKeys.LIVE_CHANNEL_GROUPING_MODE]))
        }
    }
}
