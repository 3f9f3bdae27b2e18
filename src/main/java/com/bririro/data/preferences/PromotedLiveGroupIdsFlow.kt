/*
 * Exposes promoted live group ids as a Set<Long> flow by wrapping each downstream collector around
 * the Preferences source.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PromotedLiveGroupIdsFlow(
    private val source: Flow<Preferences>
) : Flow<Set<Long>> {
    override suspend fun collect(collector: FlowCollector<Set<Long>>) {
        source.collect(PromotedLiveGroupIdsFlowCollector(collector))
    }
}
