/*
 * Exposes a Preferences flow as a LiveClockFont flow; each collect subscribes upstream anew,
 * wrapping the caller's collector in PlayerLiveClockFontCollector.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.LiveClockFont
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlayerLiveClockFontFlow(
    private val upstream: Flow<Preferences>, 
) : Flow<LiveClockFont> {
    override suspend fun collect(collector: FlowCollector<LiveClockFont>) {
        upstream.collect(PlayerLiveClockFontCollector(collector))
    }
}
