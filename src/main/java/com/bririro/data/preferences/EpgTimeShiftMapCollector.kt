/*
 * Turns each preferences snapshot into one provider's guide time shift. It decodes the whole
 * stored shift map, looks up providerId in it, and emits the result downstream.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * The state is only the downstream collector and the provider id, so each collection of the
 * wrapping flow gets a fresh instance.
 */
internal class EpgTimeShiftMapCollector(
    private val collector: FlowCollector<Int?>,
    private val providerId: Long
) : FlowCollector<Preferences> {
    /**
     * Emits null while the provider has no stored shift.
     */
    override suspend fun emit(value: Preferences) {
        collector.emit(decodeEpgTimeShiftMap(value[PreferencesRepository.PreferencesKeys.EPG_TIME_SHIFT_BY_PROVIDER])[providerId])
    }
}
