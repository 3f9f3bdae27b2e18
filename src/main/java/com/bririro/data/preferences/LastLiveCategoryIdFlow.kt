/*
 * Exposes one long preference as a flow, emitting its current value for each upstream preferences
 * emission, or null while the key is absent.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastLiveCategoryIdFlow(
    private val flow: Flow<Preferences>,
    private val key: Preferences.Key<Long>
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        flow.collect { preferences ->
            collector.emit(preferences[key])
        }
    }
}
