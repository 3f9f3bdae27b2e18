/*
 * Maps each Preferences snapshot to a Map<Long, Int> and forwards it downstream, giving one
 * emission per snapshot.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys
import kotlinx.coroutines.flow.FlowCollector

class EpgTimeShiftFlowCollector(
    private val collector: FlowCollector<Map<Long, Int>>,
    private val repository: PreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // When the key is absent, decodeEpgTimeShifts receives null, and its result is emitted as
        // is.
        collector.emit(repository.decodeEpgTimeShifts(value[PreferencesKeys.EPG_TIME_SHIFT_BY_PROVIDER]))
    }
}
