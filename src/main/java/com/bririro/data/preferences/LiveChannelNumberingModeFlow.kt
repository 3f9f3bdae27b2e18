/*
 * Adapts the preferences stream into a stream of channel numbering modes. Each downstream
 * collector is wrapped in LiveChannelNumberingModeCollector, which reads the stored mode from
 * every snapshot.
 */
package com.bririro.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.ChannelNumberingMode

/**
 * Cold flow that maps each Preferences snapshot to a ChannelNumberingMode.
 */
class LiveChannelNumberingModeFlow(private val source: Flow<Preferences>) : Flow<ChannelNumberingMode> {
    override suspend fun collect(collector: FlowCollector<ChannelNumberingMode>) {
        // Each collect call subscribes to source again; nothing is cached between collections.
        source.collect(LiveChannelNumberingModeCollector(collector))
    }
}
