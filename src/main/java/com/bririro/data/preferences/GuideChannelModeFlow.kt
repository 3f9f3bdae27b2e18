/*
 * Turns a flow of Preferences snapshots into a flow of the stored guide channel mode.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GuideChannelModeFlow(private val sourceFlow: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Emits once per source snapshot, and emits null while the key is unset.
        sourceFlow.collect { prefs ->
            collector.emit(prefs[PreferencesRepository.PreferencesKeys.GUIDE_CHANNEL_MODE])
        }
    }
}
