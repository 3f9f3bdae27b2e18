/*
 * Turns a Preferences flow into a flow of VodDuplicateHandlingMode by collecting it through
 * VodDuplicateHandlingModeCollector.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences

import com.bririro.domain.model.VodDuplicateHandlingMode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VodDuplicateHandlingModeFlow(
    private val source: Flow<Preferences>
) : Flow<VodDuplicateHandlingMode> {
    /**
     * Suspends for the lifetime of source, building a fresh collector for each call.
     */
    override suspend fun collect(collector: FlowCollector<VodDuplicateHandlingMode>) {
        source.collect(VodDuplicateHandlingModeCollector(collector))
    }
}
