/*
 * Turns a Preferences flow into a Map<Long, Int> flow by wrapping each downstream collector in an
 * EpgTimeShiftFlowCollector.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EpgTimeShiftFlow(
    private val source: Flow<Preferences>,
    private val repository: PreferencesRepository
) : Flow<Map<Long, Int>> {
    override suspend fun collect(collector: FlowCollector<Map<Long, Int>>) {
        // A new wrapper is built on every collect call, and the source is collected once for each
        // subscriber.
        source.collect(EpgTimeShiftFlowCollector(collector, repository))
    }
}
