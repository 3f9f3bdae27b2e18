/*
 * Adapts a Preferences stream into a Boolean stream by forwarding one flag for each snapshot it
 * receives.
 */
package com.bririro.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class HideDecorativeLiveRowsCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // When the key has never been written, the flag is emitted as true.
        downstream.emit(value[PreferencesRepository.PreferencesKeys.HIDE_DECORATIVE_LIVE_ROWS] ?: true)
    }
}
