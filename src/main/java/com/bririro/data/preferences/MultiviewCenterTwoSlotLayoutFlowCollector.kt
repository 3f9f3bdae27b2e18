/*
 * Converts each Preferences snapshot into the layout flag and forwards it.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys
import kotlinx.coroutines.flow.FlowCollector

class MultiviewCenterTwoSlotLayoutFlowCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key emits false, so this flow never yields null.
        collector.emit(value[PreferencesKeys.MULTIVIEW_CENTER_TWO_SLOT_LAYOUT] ?: false)
    }
}
