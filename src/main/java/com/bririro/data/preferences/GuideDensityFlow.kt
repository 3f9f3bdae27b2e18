/*
 * Wraps a Preferences flow so each collect call subscribes a fresh GuideDensityCollector, turning
 * every snapshot into the stored density or null.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GuideDensityFlow(
    private val source: Flow<Preferences>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(GuideDensityCollector(collector))
    }
}
