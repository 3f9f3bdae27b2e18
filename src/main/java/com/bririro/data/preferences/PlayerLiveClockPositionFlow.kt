/*
 * Exposes a Preferences flow as a LiveClockPosition flow; each collect subscribes upstream anew,
 * wrapping the caller's collector in PlayerLiveClockPositionCollector.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.LiveClockPosition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlayerLiveClockPositionFlow(
    private val upstream: Flow<Preferences>, 
) : Flow<LiveClockPosition> {
    override suspend fun collect(collector: FlowCollector<LiveClockPosition>) {
        upstream.collect(PlayerLiveClockPositionCollector(collector))
    }
}
