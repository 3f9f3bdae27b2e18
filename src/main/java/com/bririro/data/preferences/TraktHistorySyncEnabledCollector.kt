/*
 * Reads TRAKT_HISTORY_SYNC_ENABLED from each Preferences snapshot and emits it downstream; a
 * missing key becomes true, so the setting reads as on by default.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class TraktHistorySyncEnabledCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferencesRepository.PreferencesKeys.TRAKT_HISTORY_SYNC_ENABLED] ?: true)
    }
}
