/*
 * Maps each Preferences snapshot from the upstream flow to the stored last active provider id, or
 * to null when that key is absent.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LastActiveProviderIdFlow(
    private val upstream: Flow<Preferences>
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        // Nothing filters repeats, so each upstream emission re-emits the id even when it has not
        // changed.
        upstream.collect { prefs ->
            collector.emit(prefs[PreferencesRepository.PreferencesKeys.LAST_ACTIVE_PROVIDER_ID])
        }
    }
}
