/*
 * Wraps a Preferences flow so that each collect call subscribes to the source through a new
 * HideDecorativeLiveRowsCollector, yielding one Boolean per snapshot.
 */
package com.bririro.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class HideDecorativeLiveRowsFlow(private val source: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(HideDecorativeLiveRowsCollector(collector))
    }
}
