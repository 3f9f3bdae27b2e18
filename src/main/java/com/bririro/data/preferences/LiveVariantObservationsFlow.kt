/*
 * Exposes the stored live-variant observations as a Flow by collecting the Preferences source
 * through LiveVariantObservationsCollector, which does the decoding.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences

import com.bririro.domain.model.LiveChannelObservedQuality

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LiveVariantObservationsFlow(
    private val source: Flow<Preferences>,
    private val repository: PreferencesRepository
) : Flow<Map<Long, LiveChannelObservedQuality>> {
    /**
     * Each collect starts its own collection of source and suspends until that ends. Any decoding
     * exception propagates to the caller.
     */
    override suspend fun collect(collector: FlowCollector<Map<Long, LiveChannelObservedQuality>>) {
        source.collect(LiveVariantObservationsCollector(collector, repository))
    }
}
