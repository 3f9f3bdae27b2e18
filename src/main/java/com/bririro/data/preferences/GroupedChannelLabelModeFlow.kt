/*
 * Turns each stored preferences snapshot into the grouped-channel label mode, re-emitting once per
 * upstream snapshot with no change filter.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.GroupedChannelLabelMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GroupedChannelLabelModeFlow(private val flow: Flow<Preferences>) : Flow<GroupedChannelLabelMode> {
    override suspend fun collect(collector: FlowCollector<GroupedChannelLabelMode>) {
        // A missing key yields null here, which fromStorage turns into a mode.
        flow.collect { preferences ->
            collector.emit(GroupedChannelLabelMode.fromStorage(preferences[PreferencesRepository.PreferencesKeys.GROUPED_CHANNEL_LABEL_MODE]))
        }
    }
}
