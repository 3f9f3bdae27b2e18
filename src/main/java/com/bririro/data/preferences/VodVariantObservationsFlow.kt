/*
 * Builds a cold flow of decoded variant observation maps: collect wraps the caller's collector
 * together with the shared repository, then subscribes to upstream.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.VodVariantObservation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VodVariantObservationsFlow(
    private val upstream: Flow<Preferences>,
    private val repository: PreferencesRepository
) : Flow<Map<Long, VodVariantObservation>> {
    override suspend fun collect(collector: FlowCollector<Map<Long, VodVariantObservation>>) {
        upstream.collect(VodVariantObservationsCollector(collector, repository))
    }
}
