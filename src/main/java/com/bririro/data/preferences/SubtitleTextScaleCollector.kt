/*
 * Reads the subtitle text scale, stored as a string, from each Preferences snapshot and emits it
 * as a float.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class SubtitleTextScaleCollector(
    private val collector: FlowCollector<Float>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Unparsable or missing text gives 1f; parsed values are clamped, so "3" emits 1.75f and
        // "0.5" emits 0.75f.
        collector.emit(
            value[PreferencesRepository.PreferencesKeys.PLAYER_SUBTITLE_TEXT_SCALE]
                ?.toFloatOrNull()
                ?.coerceIn(0.75f, 1.75f)
                ?: 1f
        )
    }
}
