/*
 * Adapts a Preferences flow into a Boolean flow, where each collect call runs the source through a
 * new ShowRecentChannelsCategoryCollector, giving one value per snapshot.
 */
package com.bririro.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ShowRecentChannelsCategoryFlow(private val source: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(ShowRecentChannelsCategoryCollector(collector))
    }
}
