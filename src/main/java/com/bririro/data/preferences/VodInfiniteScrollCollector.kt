/*
 * Turns each Preferences snapshot from the upstream flow into one Boolean emission for the wrapped
 * collector.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class VodInfiniteScrollCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key yields true, so infinite scroll is on until a value is stored.
        downstream.emit(value[PreferencesRepository.PreferencesKeys.VOD_INFINITE_SCROLL] ?: true)
    }
}
