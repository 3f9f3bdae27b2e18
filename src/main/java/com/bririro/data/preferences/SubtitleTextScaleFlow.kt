/*
 * Turns a Preferences flow into a flow of subtitle text scales, collecting the source through a
 * new SubtitleTextScaleCollector on every collect call.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SubtitleTextScaleFlow(
    private val source: Flow<Preferences>
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        source.collect(SubtitleTextScaleCollector(collector))
    }
}
