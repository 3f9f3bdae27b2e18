/*
 * Exposes the stored multiview performance mode as a String? flow by wrapping each downstream
 * collector around the Preferences source.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MultiviewPerformanceModeFlow(
    private val source: Flow<Preferences>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(MultiviewPerformanceModeFlowCollector(collector))
    }
}
