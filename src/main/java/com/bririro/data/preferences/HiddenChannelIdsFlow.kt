/*
 * Parses a comma-separated string preference into a set of channel IDs, re-emitting a freshly
 * parsed set for every upstream preferences emission.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow mapping of hidden channel IDs from a serialized comma-separated string. */
class HiddenChannelIdsFlow(
    private val flow: Flow<Preferences>,
    private val key: Preferences.Key<String>
) : Flow<Set<Long>> {
    override suspend fun collect(collector: FlowCollector<Set<Long>>) {
        flow.collect { preferences ->
            val value = preferences[key]
                ?.split(',')
                ?.mapNotNull { it.toLongOrNull() }
                ?.toSet()
                .orEmpty()
            collector.emit(value)
        }
    }
}
