/*
 * Wraps a Preferences flow so each collect yields subtitle text colors, handing every snapshot to
 * a new SubtitleTextColorCollector.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SubtitleTextColorFlow(
    private val source: Flow<Preferences>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(SubtitleTextColorCollector(collector))
    }
}
