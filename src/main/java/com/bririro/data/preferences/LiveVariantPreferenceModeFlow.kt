/*
 * Derives the live-variant preference mode from every upstream preferences snapshot, emitting once
 * per snapshot, so identical consecutive modes are emitted again.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.LiveVariantPreferenceMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LiveVariantPreferenceModeFlow(private val flow: Flow<Preferences>) : Flow<LiveVariantPreferenceMode> {
    override suspend fun collect(collector: FlowCollector<LiveVariantPreferenceMode>) {
        // An unset key reaches fromStorage as null.
        flow.collect { preferences ->
            collector.emit(LiveVariantPreferenceMode.fromStorage(preferences[PreferencesRepository.PreferencesKeys.LIVE_VARIANT_PREFERENCE_MODE]))
        }
    }
}
