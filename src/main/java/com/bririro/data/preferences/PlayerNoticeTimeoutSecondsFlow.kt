/*
 * Exposes a Preferences flow as an Int timeout flow; each collect subscribes upstream anew through
 * PlayerNoticeTimeoutSecondsCollector.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlayerNoticeTimeoutSecondsFlow(
    private val upstream: Flow<Preferences>, 
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(PlayerNoticeTimeoutSecondsCollector(collector))
    }
}
