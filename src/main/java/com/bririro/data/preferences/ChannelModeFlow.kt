/*
 * Maps each Preferences snapshot from the upstream flow to the stored live TV channel mode string,
 * emitting null when the key is unset.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChannelModeFlow(
    private val upstream: Flow<Preferences>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(ChannelModeFlowCollector(collector))
    }
}
