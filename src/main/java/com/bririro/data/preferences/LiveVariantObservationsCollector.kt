/*
 * Decodes each Preferences snapshot into the live-variant observations map and passes it
 * downstream, one output per snapshot.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences

import com.bririro.domain.model.LiveChannelObservedQuality

import kotlinx.coroutines.flow.FlowCollector

class LiveVariantObservationsCollector(
    private val collector: FlowCollector<Map<Long, LiveChannelObservedQuality>>,
    private val repository: PreferencesRepository
) : FlowCollector<Preferences> {
    /**
     * An absent key reaches the decoder as null. Any other preference change also re-emits an
     * unchanged map.
     */
    override suspend fun emit(value: Preferences) {
        collector.emit(repository.decodeLiveVariantObservations(value[PreferencesRepository.PreferencesKeys.LIVE_VARIANT_OBSERVATIONS]))
    }
}
