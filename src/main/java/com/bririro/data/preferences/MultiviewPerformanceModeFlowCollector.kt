/*
 * Reads MULTIVIEW_PERFORMANCE_MODE from each Preferences snapshot and passes it on.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys
import kotlinx.coroutines.flow.FlowCollector

class MultiviewPerformanceModeFlowCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The raw string is forwarded with no default or check, so an unset key emits null.
        collector.emit(value[PreferencesKeys.MULTIVIEW_PERFORMANCE_MODE])
    }
}
