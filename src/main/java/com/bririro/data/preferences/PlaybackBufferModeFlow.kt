/*
 * Adapts a preferences flow into a flow of PlaybackBufferMode, emitting once for every snapshot
 * the upstream delivers.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.PlaybackBufferMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PlaybackBufferModeFlow(
    private val upstream: Flow<Preferences>
) : Flow<PlaybackBufferMode> {
    override suspend fun collect(collector: FlowCollector<PlaybackBufferMode>) {
        // Suspends until the upstream completes or is cancelled.
        upstream.collect(PlaybackBufferModeCollector(collector))
    }
}
