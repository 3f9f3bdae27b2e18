/*
 * Exposes the VOD variant preference mode as a Flow by collecting the Preferences source through
 * VodVariantPreferenceModeCollector.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences

import com.bririro.domain.model.VodVariantPreferenceMode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VodVariantPreferenceModeFlow(
    private val source: Flow<Preferences>
) : Flow<VodVariantPreferenceMode> {
    /**
     * Each collect runs its own pass over source. Exceptions from the conversion reach this
     * caller.
     */
    override suspend fun collect(collector: FlowCollector<VodVariantPreferenceMode>) {
        source.collect(VodVariantPreferenceModeCollector(collector))
    }
}
