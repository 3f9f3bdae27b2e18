/*
 * Adapts a Preferences flow into a flow of subtitle background colors by collecting the source
 * through a new SubtitleBackgroundColorCollector per collect call.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SubtitleBackgroundColorFlow(
    private val source: Flow<Preferences>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(SubtitleBackgroundColorCollector(collector))
    }
}
