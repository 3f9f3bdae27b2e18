/*
 * Converts each preferences snapshot into a PlayerSurfaceMode by matching the stored string
 * against enum names, then emits it; PlayerSurfaceModeFlow wraps each collector with one of these.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys
import com.bririro.domain.model.PlayerSurfaceMode
import kotlinx.coroutines.flow.FlowCollector

internal class PlayerSurfaceModeCollector(
    private val downstream: FlowCollector<PlayerSurfaceMode>
) : FlowCollector<Preferences> {
    /**
     * Name comparison is exact, so a lowercase stored name matches no entry.
     */
    override suspend fun emit(value: Preferences) {
        // Unknown or missing stored names fall back to AUTO.
        val surfaceMode = value[PreferencesKeys.PLAYER_SURFACE_MODE]
            ?.let { storedValue ->
                PlayerSurfaceMode.entries.firstOrNull { it.name == storedValue }
            }
            ?: PlayerSurfaceMode.AUTO
        downstream.emit(surfaceMode)
    }
}
