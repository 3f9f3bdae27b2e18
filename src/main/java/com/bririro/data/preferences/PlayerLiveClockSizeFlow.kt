/*
 * Exposes a Preferences flow as a LiveClockSize flow; each collect subscribes upstream anew,
 * wrapping the caller's collector in PlayerLiveClockSizeCollector.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.LiveClockSize
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlayerLiveClockSizeFlow(
    private val upstream: Flow<Preferences>, 
) : Flow<LiveClockSize> {
    override suspend fun collect(collector: FlowCollector<LiveClockSize>) {
        upstream.collect(PlayerLiveClockSizeCollector(collector))
    }
}
