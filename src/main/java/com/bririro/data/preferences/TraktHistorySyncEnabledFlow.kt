/*
 * Adapts a Preferences flow into a Boolean flow: each collect call wraps the caller's collector in
 * a new TraktHistorySyncEnabledCollector, so collectors share no state.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TraktHistorySyncEnabledFlow(
    private val source: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(TraktHistorySyncEnabledCollector(collector))
    }
}
