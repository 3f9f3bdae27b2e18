/*
 * Exposes a Preferences flow as a flow of VodTrackPreferences; each collect call wraps the
 * downstream collector in a new VodTrackPreferencesCollector and collects the source with it.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.settings.VodTrackPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class VodTrackPreferencesFlow(
    private val source: Flow<Preferences>
) : Flow<VodTrackPreferences> {
    override suspend fun collect(collector: FlowCollector<VodTrackPreferences>) {
        source.collect(VodTrackPreferencesCollector(collector))
    }
}
