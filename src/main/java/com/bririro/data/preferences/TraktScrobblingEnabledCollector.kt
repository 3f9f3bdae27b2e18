/*
 * Reads TRAKT_SCROBBLING_ENABLED from each Preferences snapshot and emits it downstream; a missing
 * key becomes true, so the setting reads as on by default.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class TraktScrobblingEnabledCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferencesRepository.PreferencesKeys.TRAKT_SCROBBLING_ENABLED] ?: true)
    }
}
