/*
 * Exposes the center two-slot multiview layout setting as a Boolean flow by wrapping each
 * downstream collector around the Preferences source.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MultiviewCenterTwoSlotLayoutFlow(
    private val source: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(MultiviewCenterTwoSlotLayoutFlowCollector(collector))
    }
}
