/*
 * Exposes the stored guide anchor time as a Long? flow, so each Preferences snapshot becomes one
 * emission to the wrapped collector.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GuideAnchorTimeFlow(
    private val source: Flow<Preferences>
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        source.collect(GuideAnchorTimeFlowCollector(collector))
    }
}
