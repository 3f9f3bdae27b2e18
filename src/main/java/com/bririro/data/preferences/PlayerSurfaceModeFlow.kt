/*
 * Wraps a preferences flow so that collectors receive PlayerSurfaceMode values, one for each
 * upstream snapshot.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.PlayerSurfaceMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PlayerSurfaceModeFlow(
    private val upstream: Flow<Preferences>
) : Flow<PlayerSurfaceMode> {
    override suspend fun collect(collector: FlowCollector<PlayerSurfaceMode>) {
        // Every collect builds its own PlayerSurfaceModeCollector around the caller's collector.
        upstream.collect(PlayerSurfaceModeCollector(collector))
    }
}
