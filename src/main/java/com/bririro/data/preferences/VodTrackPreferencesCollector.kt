/*
 * Decodes the global VOD track preferences entry of each Preferences snapshot into
 * VodTrackPreferences and emits the result downstream.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.settings.VodTrackPreferences
import kotlinx.coroutines.flow.FlowCollector

internal class VodTrackPreferencesCollector(
    private val collector: FlowCollector<VodTrackPreferences>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The raw entry is passed even when absent, so decodeVodTrackPreferences receives null for
        // an unset key.
        collector.emit(decodeVodTrackPreferences(value[PreferencesRepository.PreferencesKeys.PLAYER_VOD_TRACK_GLOBAL_PREFERENCES]))
    }
}
