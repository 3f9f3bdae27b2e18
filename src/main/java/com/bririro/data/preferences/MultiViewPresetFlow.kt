/*
 * Reads a comma-separated preference into an ordered list of channel IDs, emitting a new list for
 * each upstream preferences emission.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MultiViewPresetFlow(
    private val flow: Flow<Preferences>,
    private val key: Preferences.Key<String>
) : Flow<List<Long>> {
    override suspend fun collect(collector: FlowCollector<List<Long>>) {
        flow.collect { preferences ->
            val value = preferences[key]
                ?.split(",")
                ?.mapNotNull { channelId -> channelId.toLongOrNull() }
                .orEmpty()
            collector.emit(value)
        }
    }
}
