/*
 * Wraps a Preferences flow so collectors receive decoded variant selections; each collect runs
 * upstream again through a new VodVariantSelectionsCollector sharing one repository.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VodVariantSelectionsFlow(
    private val upstream: Flow<Preferences>,
    private val repository: PreferencesRepository
) : Flow<Map<String, Long>> {
    override suspend fun collect(collector: FlowCollector<Map<String, Long>>) {
        upstream.collect(VodVariantSelectionsCollector(collector, repository))
    }
}
