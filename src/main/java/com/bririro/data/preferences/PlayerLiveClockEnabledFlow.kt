/*
 * Turns a Preferences flow into a Boolean flow: every collect subscribes upstream again, wrapping
 * the caller in PlayerLiveClockEnabledCollector.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlayerLiveClockEnabledFlow(
    private val upstream: Flow<Preferences>, 
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(PlayerLiveClockEnabledCollector(collector))
    }
}
