/*
 * Decodes the stored VOD variant observations from each Preferences snapshot and emits the
 * resulting Long-keyed map to the downstream collector.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.VodVariantObservation
import kotlinx.coroutines.flow.FlowCollector

class VodVariantObservationsCollector(
    private val downstream: FlowCollector<Map<Long, VodVariantObservation>>,
    private val repository: PreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The raw value is passed even when the key is unset and null, so the repository's decoder
        // decides that case.
        downstream.emit(repository.decodeVodVariantObservations(value[PreferencesRepository.PreferencesKeys.VOD_VARIANT_OBSERVATIONS]))
    }
}
