/*
 * Forwards the stored VOD view mode string from each Preferences snapshot, emitting null when no
 * mode has been saved.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class VodViewModeCollector(
    private val downstream: FlowCollector<String?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferencesRepository.PreferencesKeys.VOD_VIEW_MODE])
    }
}
