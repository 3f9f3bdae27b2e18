/*
 * Forwards the stored quick-filter visibility string from each Preferences snapshot unchanged, and
 * emits null whenever the key is unset.
 */
package com.bririro.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class LiveTvQuickFilterVisibilityCollector(private val downstream: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferencesRepository.PreferencesKeys.LIVE_TV_QUICK_FILTER_VISIBILITY])
    }
}
