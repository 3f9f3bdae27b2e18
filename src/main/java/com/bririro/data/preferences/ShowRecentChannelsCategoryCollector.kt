/*
 * Reads the show-recent-channels-category flag from each Preferences snapshot and emits it
 * downstream.
 */
package com.bririro.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ShowRecentChannelsCategoryCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // When the key has never been written, the flag is emitted as true.
        downstream.emit(value[PreferencesRepository.PreferencesKeys.SHOW_RECENT_CHANNELS_CATEGORY] ?: true)
    }
}
