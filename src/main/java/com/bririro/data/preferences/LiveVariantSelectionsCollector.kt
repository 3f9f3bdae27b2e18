/*
 * Maps each Preferences snapshot to the decoded live-variant selections map, forwarding exactly
 * one value per snapshot.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class LiveVariantSelectionsCollector(
    private val collector: FlowCollector<Map<String, Long>>,
    private val repository: PreferencesRepository
) : FlowCollector<Preferences> {
    /**
     * A missing key yields null for the decoder. The map is re-emitted even when only other keys
     * changed.
     */
    override suspend fun emit(value: Preferences) {
        collector.emit(repository.decodeLiveVariantSelections(value[PreferencesRepository.PreferencesKeys.LIVE_VARIANT_SELECTIONS]))
    }
}
