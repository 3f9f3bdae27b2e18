/*
 * Wraps a Preferences flow so that collectors receive decoded live-variant selections instead of
 * raw snapshots.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LiveVariantSelectionsFlow(
    private val source: Flow<Preferences>,
    private val repository: PreferencesRepository
) : Flow<Map<String, Long>> {
    /**
     * A new wrapping collector is built per collect call. This keeps concurrent collectors
     * independent.
     */
    override suspend fun collect(collector: FlowCollector<Map<String, Long>>) {
        source.collect(LiveVariantSelectionsCollector(collector, repository))
    }
}
