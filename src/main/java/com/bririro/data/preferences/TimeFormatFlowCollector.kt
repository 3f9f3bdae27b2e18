/*
 * Converts each Preferences snapshot to an AppTimeFormat and emits it downstream.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.AppTimeFormat
import kotlinx.coroutines.flow.FlowCollector

class TimeFormatFlowCollector(
    private val downstream: FlowCollector<AppTimeFormat>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The stored string goes to fromStorage untrimmed, and an unset key passes null.
        downstream.emit(AppTimeFormat.fromStorage(value[PreferencesRepository.PreferencesKeys.APP_TIME_FORMAT]))
    }
}
