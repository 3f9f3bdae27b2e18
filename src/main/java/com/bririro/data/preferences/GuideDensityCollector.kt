/*
 * Maps each DataStore Preferences snapshot to its stored GUIDE_DENSITY string and forwards it,
 * emitting null whenever the key is unset.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class GuideDensityCollector(
    private val downstream: FlowCollector<String?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferencesRepository.PreferencesKeys.GUIDE_DENSITY])
    }
}
