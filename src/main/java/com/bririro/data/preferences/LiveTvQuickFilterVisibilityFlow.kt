/*
 * Presents a Preferences flow as a nullable String flow, where each collect call runs the source
 * through a new LiveTvQuickFilterVisibilityCollector.
 */
package com.bririro.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class LiveTvQuickFilterVisibilityFlow(private val source: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(LiveTvQuickFilterVisibilityCollector(collector))
    }
}
