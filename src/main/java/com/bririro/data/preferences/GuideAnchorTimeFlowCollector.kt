/*
 * Reads GUIDE_ANCHOR_TIME from each Preferences snapshot and forwards it downstream.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys
import kotlinx.coroutines.flow.FlowCollector

class GuideAnchorTimeFlowCollector(
    private val collector: FlowCollector<Long?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // No default is applied, so an absent key emits null and subscribers must handle the unset
        // case.
        collector.emit(value[PreferencesKeys.GUIDE_ANCHOR_TIME])
    }
}
